/*
 * Holds the global workspace settings as a Jackson-mapped model: three Boolean flags, a list of
 * enabled IDE identifiers, a nested License, a samples index URL and an unused-workspace timeout.
 * Each field can be set through a chainable method that returns this or through a plain setter,
 * and Jackson reads and writes it through the annotated getter and setter pair. EnabledIdesEnum
 * converts between its constants and their wire strings in both directions. equals, hashCode and
 * toString cover the same seven fields, and toUrlQueryString flattens the non-null fields into an
 * ampersand-joined query string, passing the license to License's own toUrlQueryString.
 */
package org.Pelvolin.WorkspaceApiClient.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * GlobalConfig
 */
@JsonPropertyOrder({
  // The order of names in this annotation fixes the order of keys when Jackson writes the object
  // as JSON.
  GlobalConfig.JSON_PROPERTY_APPLY_DEFAULT_QUOTA_TO_PERSONAL_TEAMS_ONLY,
  GlobalConfig.JSON_PROPERTY_ENABLED_IDES,
  GlobalConfig.JSON_PROPERTY_LICENSE,
  GlobalConfig.JSON_PROPERTY_TELEMETRY_ENABLED,
  GlobalConfig.JSON_PROPERTY_USERS_CAN_CREATE_OWNED_TEAMS,
  GlobalConfig.JSON_PROPERTY_WORKSPACE_SAMPLES_INDEX_URL,
  GlobalConfig.JSON_PROPERTY_WORKSPACE_UNUSED_TIMEOUT_IN_SECONDS
})

public class GlobalConfig {
  public static final String JSON_PROPERTY_APPLY_DEFAULT_QUOTA_TO_PERSONAL_TEAMS_ONLY = "applyDefaultQuotaToPersonalTeamsOnly";
  // A boxed Boolean, so null means unset; because its getter uses Include.ALWAYS, an unset value
  // is still written as an explicit JSON null rather than being left out.
  private Boolean applyDefaultQuotaToPersonalTeamsOnly;

  public static final String JSON_PROPERTY_ENABLED_IDES = "enabledIdes";

  /**
   * The IDEs that are enabled
   */
  public enum EnabledIdesEnum {
    /**
     * Each constant carries the exact lowercase wire string that fromValue matches and getValue
     * emits, so BROWSER travels as "browser".
     */
    BROWSER("browser"),
    
    VSCODE("vscode"),
    
    JETBRAINS_IU("jetbrains-iu"),
    
    JETBRAINS_PS("jetbrains-ps"),
    
    JETBRAINS_WS("jetbrains-ws"),
    
    JETBRAINS_PY("jetbrains-py"),
    
    JETBRAINS_RM("jetbrains-rm"),
    
    JETBRAINS_CL("jetbrains-cl"),
    
    JETBRAINS_GO("jetbrains-go"),
    
    JETBRAINS_RD("jetbrains-rd");

    private String value;

    EnabledIdesEnum(String value) {
      this.value = value;
    }

    @JsonValue
    public String getValue() {
      return value;
    }

    @Override
    public String toString() {
      return String.valueOf(value);
    }

    @JsonCreator
    public static EnabledIdesEnum fromValue(String value) {
      // A linear scan with a case-sensitive match; "VSCODE" or a null value matches no constant
      // and reaches the throw, so an unknown IDE string fails deserialization instead of becoming
      // null.
      for (EnabledIdesEnum b : EnabledIdesEnum.values()) {
        if (b.value.equals(value)) {
          return b;
        }
      }
      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
  }

  // Starts as an empty list rather than null, so addEnabledIdesItem works on a new instance and
  // the field's JSON output is [] until items are added.
  private List<EnabledIdesEnum> enabledIdes = new ArrayList<>();

  public static final String JSON_PROPERTY_LICENSE = "license";
  private License license;

  public static final String JSON_PROPERTY_TELEMETRY_ENABLED = "telemetryEnabled";
  private Boolean telemetryEnabled;

  public static final String JSON_PROPERTY_USERS_CAN_CREATE_OWNED_TEAMS = "usersCanCreateOwnedTeams";
  private Boolean usersCanCreateOwnedTeams;

  public static final String JSON_PROPERTY_WORKSPACE_SAMPLES_INDEX_URL = "workspaceSamplesIndexUrl";
  private String workspaceSamplesIndexUrl;

  public static final String JSON_PROPERTY_WORKSPACE_UNUSED_TIMEOUT_IN_SECONDS = "workspaceUnusedTimeoutInSeconds";
  private BigDecimal workspaceUnusedTimeoutInSeconds;

  public GlobalConfig() {
  }

  public GlobalConfig applyDefaultQuotaToPersonalTeamsOnly(Boolean applyDefaultQuotaToPersonalTeamsOnly) {
    
    this.applyDefaultQuotaToPersonalTeamsOnly = applyDefaultQuotaToPersonalTeamsOnly;
    return this;
  }

   /**
   * Whether to apply the default quota to personal teams only
   * @return applyDefaultQuotaToPersonalTeamsOnly
  **/
  @javax.annotation.Nonnull
  @JsonProperty(JSON_PROPERTY_APPLY_DEFAULT_QUOTA_TO_PERSONAL_TEAMS_ONLY)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)

  public Boolean getApplyDefaultQuotaToPersonalTeamsOnly() {
    return applyDefaultQuotaToPersonalTeamsOnly;
  }


  @JsonProperty(JSON_PROPERTY_APPLY_DEFAULT_QUOTA_TO_PERSONAL_TEAMS_ONLY)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public void setApplyDefaultQuotaToPersonalTeamsOnly(Boolean applyDefaultQuotaToPersonalTeamsOnly) {
    this.applyDefaultQuotaToPersonalTeamsOnly = applyDefaultQuotaToPersonalTeamsOnly;
  }


  public GlobalConfig enabledIdes(List<EnabledIdesEnum> enabledIdes) {
    
    // Keeps the caller's list itself rather than a copy, so later changes the caller makes to that
    // list also appear here.
    this.enabledIdes = enabledIdes;
    return this;
  }

  public GlobalConfig addEnabledIdesItem(EnabledIdesEnum enabledIdesItem) {
    // Covers the case where enabledIdes(null) or setEnabledIdes(null) has cleared the field; a
    // fresh list is created before the first add.
    if (this.enabledIdes == null) {
      this.enabledIdes = new ArrayList<>();
    }
    this.enabledIdes.add(enabledIdesItem);
    return this;
  }

   /**
   * The IDEs that are enabled
   * @return enabledIdes
  **/
  @javax.annotation.Nonnull
  @JsonProperty(JSON_PROPERTY_ENABLED_IDES)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)

  public List<EnabledIdesEnum> getEnabledIdes() {
    return enabledIdes;
  }


  @JsonProperty(JSON_PROPERTY_ENABLED_IDES)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public void setEnabledIdes(List<EnabledIdesEnum> enabledIdes) {
    this.enabledIdes = enabledIdes;
  }


  public GlobalConfig license(License license) {
    
    this.license = license;
    return this;
  }

   /**
   * The license
   * @return license
  **/
  @javax.annotation.Nullable
  @JsonProperty(JSON_PROPERTY_LICENSE)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public License getLicense() {
    return license;
  }


  @JsonProperty(JSON_PROPERTY_LICENSE)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setLicense(License license) {
    this.license = license;
  }


  public GlobalConfig telemetryEnabled(Boolean telemetryEnabled) {
    
    this.telemetryEnabled = telemetryEnabled;
    return this;
  }

   /**
   * Whether to enable telemetry
   * @return telemetryEnabled
  **/
  @javax.annotation.Nonnull
  @JsonProperty(JSON_PROPERTY_TELEMETRY_ENABLED)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)

  public Boolean getTelemetryEnabled() {
    return telemetryEnabled;
  }


  @JsonProperty(JSON_PROPERTY_TELEMETRY_ENABLED)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public void setTelemetryEnabled(Boolean telemetryEnabled) {
    this.telemetryEnabled = telemetryEnabled;
  }


  public GlobalConfig usersCanCreateOwnedTeams(Boolean usersCanCreateOwnedTeams) {
    
    this.usersCanCreateOwnedTeams = usersCanCreateOwnedTeams;
    return this;
  }

   /**
   * Whether users can create owned teams
   * @return usersCanCreateOwnedTeams
  **/
  @javax.annotation.Nonnull
  @JsonProperty(JSON_PROPERTY_USERS_CAN_CREATE_OWNED_TEAMS)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)

  public Boolean getUsersCanCreateOwnedTeams() {
    return usersCanCreateOwnedTeams;
  }


  @JsonProperty(JSON_PROPERTY_USERS_CAN_CREATE_OWNED_TEAMS)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public void setUsersCanCreateOwnedTeams(Boolean usersCanCreateOwnedTeams) {
    this.usersCanCreateOwnedTeams = usersCanCreateOwnedTeams;
  }


  public GlobalConfig workspaceSamplesIndexUrl(String workspaceSamplesIndexUrl) {
    
    this.workspaceSamplesIndexUrl = workspaceSamplesIndexUrl;
    return this;
  }

   /**
   * The URL of the workspace samples index
   * @return workspaceSamplesIndexUrl
  **/
  @javax.annotation.Nullable
  @JsonProperty(JSON_PROPERTY_WORKSPACE_SAMPLES_INDEX_URL)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getWorkspaceSamplesIndexUrl() {
    return workspaceSamplesIndexUrl;
  }


  @JsonProperty(JSON_PROPERTY_WORKSPACE_SAMPLES_INDEX_URL)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setWorkspaceSamplesIndexUrl(String workspaceSamplesIndexUrl) {
    this.workspaceSamplesIndexUrl = workspaceSamplesIndexUrl;
  }


  public GlobalConfig workspaceUnusedTimeoutInSeconds(BigDecimal workspaceUnusedTimeoutInSeconds) {
    
    this.workspaceUnusedTimeoutInSeconds = workspaceUnusedTimeoutInSeconds;
    return this;
  }

   /**
   * The timeout in seconds for workspaces that are not used
   * @return workspaceUnusedTimeoutInSeconds
  **/
  @javax.annotation.Nullable
  @JsonProperty(JSON_PROPERTY_WORKSPACE_UNUSED_TIMEOUT_IN_SECONDS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public BigDecimal getWorkspaceUnusedTimeoutInSeconds() {
    return workspaceUnusedTimeoutInSeconds;
  }


  @JsonProperty(JSON_PROPERTY_WORKSPACE_UNUSED_TIMEOUT_IN_SECONDS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setWorkspaceUnusedTimeoutInSeconds(BigDecimal workspaceUnusedTimeoutInSeconds) {
    this.workspaceUnusedTimeoutInSeconds = workspaceUnusedTimeoutInSeconds;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing classes rather than using instanceof means a subclass instance never equals a
    // plain GlobalConfig, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GlobalConfig globalConfig = (GlobalConfig) o;
    // The list is compared element by element in order, so [VSCODE, BROWSER] does not equal
    // [BROWSER, VSCODE].
    return Objects.equals(this.applyDefaultQuotaToPersonalTeamsOnly, globalConfig.applyDefaultQuotaToPersonalTeamsOnly) &&
        Objects.equals(this.enabledIdes, globalConfig.enabledIdes) &&
        Objects.equals(this.license, globalConfig.license) &&
        Objects.equals(this.telemetryEnabled, globalConfig.telemetryEnabled) &&
        Objects.equals(this.usersCanCreateOwnedTeams, globalConfig.usersCanCreateOwnedTeams) &&
        Objects.equals(this.workspaceSamplesIndexUrl, globalConfig.workspaceSamplesIndexUrl) &&
        Objects.equals(this.workspaceUnusedTimeoutInSeconds, globalConfig.workspaceUnusedTimeoutInSeconds);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so two equal configs always produce the same
    // hash.
    return Objects.hash(applyDefaultQuotaToPersonalTeamsOnly, enabledIdes, license, telemetryEnabled, usersCanCreateOwnedTeams, workspaceSamplesIndexUrl, workspaceUnusedTimeoutInSeconds);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GlobalConfig {\n");
    // Each value goes through toIndentedString, so a null field prints as the word null and a
    // nested object's lines stay indented under their label.
    sb.append("    applyDefaultQuotaToPersonalTeamsOnly: ").append(toIndentedString(applyDefaultQuotaToPersonalTeamsOnly)).append("\n");
    sb.append("    enabledIdes: ").append(toIndentedString(enabledIdes)).append("\n");
    sb.append("    license: ").append(toIndentedString(license)).append("\n");
    sb.append("    telemetryEnabled: ").append(toIndentedString(telemetryEnabled)).append("\n");
    sb.append("    usersCanCreateOwnedTeams: ").append(toIndentedString(usersCanCreateOwnedTeams)).append("\n");
    sb.append("    workspaceSamplesIndexUrl: ").append(toIndentedString(workspaceSamplesIndexUrl)).append("\n");
    sb.append("    workspaceUnusedTimeoutInSeconds: ").append(toIndentedString(workspaceUnusedTimeoutInSeconds)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Adds four spaces after every newline, so a multi-line License.toString lines up under
    // "license:"; the first line is left alone because it follows the label on the same line.
    return o.toString().replace("\n", "\n    ");
  }


  /**
   * Convert the instance into URL query string.
   *
   * @return URL query string
   */
  public String toUrlQueryString() {
    // A null prefix selects the flat, top-level form of the query string.
    return toUrlQueryString(null);
  }

  /**
   * Convert the instance into URL query string.
   *
   * @param prefix prefix of the query string
   * @return URL query string
   */
  public String toUrlQueryString(String prefix) {
    // These stay empty in the flat form; only a non-null prefix fills them with brackets for
    // nested keys.
    String suffix = "";
    String containerSuffix = "";
    String containerPrefix = "";
    // With prefix "cfg", the key telemetryEnabled becomes cfg[telemetryEnabled]; with no prefix it
    // stays telemetryEnabled.
    if (prefix == null) {
      // style=form, explode=true, e.g. /pet?name=cat&type=manx
      prefix = "";
    } else {
      // deepObject style e.g. /pet?id[name]=cat&id[type]=manx
      prefix = prefix + "[";
      suffix = "]";
      containerSuffix = "]";
      containerPrefix = "[";
    }

    StringJoiner joiner = new StringJoiner("&");

    // add `applyDefaultQuotaToPersonalTeamsOnly` to the URL query string
    if (getApplyDefaultQuotaToPersonalTeamsOnly() != null) {
      // URLEncoder turns spaces into +, and the replaceAll rewrites each one as %20; a true value
      // yields applyDefaultQuotaToPersonalTeamsOnly=true.
      joiner.add(String.format("%sapplyDefaultQuotaToPersonalTeamsOnly%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getApplyDefaultQuotaToPersonalTeamsOnly()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `enabledIdes` to the URL query string
    if (getEnabledIdes() != null) {
      for (int i = 0; i < getEnabledIdes().size(); i++) {
        // In the flat form the key is repeated for each item, as in
        // enabledIdes=browser&enabledIdes=vscode. With prefix "cfg", each item gets an index, as
        // in cfg[enabledIdes][0]=browser. The enum's toString supplies the wire string.
        joiner.add(String.format("%senabledIdes%s%s=%s", prefix, suffix, "".equals(suffix) ? "" : String.format("%s%d%s", containerPrefix, i, containerSuffix), URLEncoder.encode(String.valueOf(getEnabledIdes().get(i)), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
      }
    }

    // add `license` to the URL query string
    if (getLicense() != null) {
      // The license writes its own fields, receiving "license" or "cfg[license]" as the prefix
      // under which they are nested.
      joiner.add(getLicense().toUrlQueryString(prefix + "license" + suffix));
    }

    // add `telemetryEnabled` to the URL query string
    if (getTelemetryEnabled() != null) {
      joiner.add(String.format("%stelemetryEnabled%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getTelemetryEnabled()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `usersCanCreateOwnedTeams` to the URL query string
    if (getUsersCanCreateOwnedTeams() != null) {
      joiner.add(String.format("%susersCanCreateOwnedTeams%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getUsersCanCreateOwnedTeams()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `workspaceSamplesIndexUrl` to the URL query string
    if (getWorkspaceSamplesIndexUrl() != null) {
      // Characters such as ":" and "/" in the URL are percent-encoded, so the value cannot break
      // the query's own separators.
      joiner.add(String.format("%sworkspaceSamplesIndexUrl%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getWorkspaceSamplesIndexUrl()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `workspaceUnusedTimeoutInSeconds` to the URL query string
    if (getWorkspaceUnusedTimeoutInSeconds() != null) {
      // BigDecimal.toString can give exponent form, such as 1E+3 for new BigDecimal("1E+3").
      // URLEncoder encodes that literal + as %2B, so the replaceAll changes only the + signs that
      // came from spaces.
      joiner.add(String.format("%sworkspaceUnusedTimeoutInSeconds%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getWorkspaceUnusedTimeoutInSeconds()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // Returns an empty string when every field is null and the list is empty, since StringJoiner
    // adds nothing in that case.
    return joiner.toString();
  }
}
