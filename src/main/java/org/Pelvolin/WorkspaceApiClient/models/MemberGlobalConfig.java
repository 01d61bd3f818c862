/*
 * Holds a member-wide configuration record that Jackson reads and writes as JSON, with five
 * properties whose wire names are the JSON_PROPERTY_* constants. Each property can be set through
 * a chaining method that returns this or through a plain setter that Jackson calls when
 * deserializing, and both only assign the field, so no value is checked. The nested enum turns the
 * allowed IDE strings into constants and back. equals, hashCode and toString cover all five
 * fields, and toUrlQueryString turns the non-null ones into query parameters, handing the license
 * to that type's own encoder.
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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonPropertyOrder({
        MemberGlobalConfig.JSON_PROPERTY_ENABLED_IDES,
        MemberGlobalConfig.JSON_PROPERTY_LICENSE,
        MemberGlobalConfig.JSON_PROPERTY_USERS_CAN_CREATE_OWNED_TEAMS,
        MemberGlobalConfig.JSON_PROPERTY_WORKSPACE_SAMPLES_INDEX_URL,
        MemberGlobalConfig.JSON_PROPERTY_WORKSPACE_UNUSED_TIMEOUT_IN_SECONDS,
})
public class MemberGlobalConfig {
    public static final String JSON_PROPERTY_ENABLED_IDES = "enabledIdes";

    // Maps each allowed IDE identifier to a constant. getValue is the serialized form, and
    // toString returns the same string, which is what the query-string encoder prints.
    public enum EnabledIdesEnum {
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

        EnabledIdesEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return String.valueOf(value); }

        @JsonCreator
        public static EnabledIdesEnum fromValue(String value) {
            // Resolves text with a linear, case-sensitive scan, so "Browser" or any unlisted
            // string is rejected. A null argument never matches, so it also reaches the throw.
            for (EnabledIdesEnum b : EnabledIdesEnum.values()) {
                if (b.value.equals(value)) { return b; }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }
    }

    // Starts as an empty list, so a newly built object serializes enabledIdes as [] and the getter
    // returns non-null until a setter stores null.
    private List<EnabledIdesEnum> enabledIdes = new ArrayList<>();

    public static final String JSON_PROPERTY_LICENSE = "license";
    private MemberLicense license;

    public static final String JSON_PROPERTY_USERS_CAN_CREATE_OWNED_TEAMS = "usersCanCreateOwnedTeams";
    private Boolean usersCanCreateOwnedTeams;

    public static final String JSON_PROPERTY_WORKSPACE_SAMPLES_INDEX_URL = "workspaceSamplesIndexUrl";
    private String workspaceSamplesIndexUrl;

    public static final String JSON_PROPERTY_WORKSPACE_UNUSED_TIMEOUT_IN_SECONDS = "workspaceUnusedTimeoutInSeconds";
    private BigDecimal workspaceUnusedTimeoutInSeconds;

    public MemberGlobalConfig enabledIdes(List<EnabledIdesEnum> enabledIdes) {
        // Stores the caller's list itself, so later addEnabledIdesItem calls append into that same
        // list and the caller sees the additions. Passing null leaves the field null.
        this.enabledIdes = enabledIdes;
        return this;
    }
    public MemberGlobalConfig addEnabledIdesItem(EnabledIdesEnum enabledIdesItem) {
        // Recreates the list when an earlier setter stored null, so chained adds still work after
        // enabledIdes(null).
        if (this.enabledIdes == null) { this.enabledIdes = new ArrayList<>(); }
        this.enabledIdes.add(enabledIdesItem);
        return this;
    }

    // ALWAYS inclusion writes this property even when it is null or empty, overriding any
    // mapper-wide rule that would drop it.
    @Nonnull
    @JsonProperty(JSON_PROPERTY_ENABLED_IDES)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public List<EnabledIdesEnum> getEnabledIdes() { return enabledIdes; }

    @JsonProperty(JSON_PROPERTY_ENABLED_IDES)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setEnabledIdes(List<EnabledIdesEnum> enabledIdes) { this.enabledIdes = enabledIdes; }

    public MemberGlobalConfig license(MemberLicense license) {
        this.license = license;
        return this;
    }

    // USE_DEFAULTS falls back to the class or mapper inclusion setting, so whether a null license
    // appears in the JSON depends on how the ObjectMapper is configured.
    @Nullable
    @JsonProperty(JSON_PROPERTY_LICENSE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public MemberLicense getLicense() { return license; }

    @JsonProperty(JSON_PROPERTY_LICENSE)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setLicense(MemberLicense license) { this.license = license; }

    public MemberGlobalConfig usersCanCreateOwnedTeams(Boolean usersCanCreateOwnedTeams) {
        this.usersCanCreateOwnedTeams = usersCanCreateOwnedTeams;
        return this;
    }

    // Always emitted, and the field starts as null, so an unset flag is written as an explicit
    // JSON null.
    @Nonnull
    @JsonProperty(JSON_PROPERTY_USERS_CAN_CREATE_OWNED_TEAMS)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public Boolean getUsersCanCreateOwnedTeams() { return usersCanCreateOwnedTeams; }

    @JsonProperty(JSON_PROPERTY_USERS_CAN_CREATE_OWNED_TEAMS)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setUsersCanCreateOwnedTeams(Boolean usersCanCreateOwnedTeams) { this.usersCanCreateOwnedTeams = usersCanCreateOwnedTeams; }

    public MemberGlobalConfig workspaceSamplesIndexUrl(String workspaceSamplesIndexUrl) {
        this.workspaceSamplesIndexUrl = workspaceSamplesIndexUrl;
        return this;
    }

    @Nullable
    @JsonProperty(JSON_PROPERTY_WORKSPACE_SAMPLES_INDEX_URL)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public String getWorkspaceSamplesIndexUrl() { return workspaceSamplesIndexUrl; }

    @JsonProperty(JSON_PROPERTY_WORKSPACE_SAMPLES_INDEX_URL)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setWorkspaceSamplesIndexUrl(String workspaceSamplesIndexUrl) { this.workspaceSamplesIndexUrl = workspaceSamplesIndexUrl; }

    public MemberGlobalConfig workspaceUnusedTimeoutInSeconds(BigDecimal workspaceUnusedTimeoutInSeconds) {
        this.workspaceUnusedTimeoutInSeconds = workspaceUnusedTimeoutInSeconds;
        return this;
    }

    // Kept as a BigDecimal, so fractional values and values beyond the long range are held without
    // rounding.
    @Nullable
    @JsonProperty(JSON_PROPERTY_WORKSPACE_UNUSED_TIMEOUT_IN_SECONDS)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public BigDecimal getWorkspaceUnusedTimeoutInSeconds() { return workspaceUnusedTimeoutInSeconds; }
    @JsonProperty(JSON_PROPERTY_WORKSPACE_UNUSED_TIMEOUT_IN_SECONDS)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setWorkspaceUnusedTimeoutInSeconds(BigDecimal workspaceUnusedTimeoutInSeconds) {
        this.workspaceUnusedTimeoutInSeconds = workspaceUnusedTimeoutInSeconds;
    }

    /**
     * Return true if this MemberGlobalConfig object is equal to o.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        // Comparing exact runtime classes keeps equals symmetric, because a subclass instance is
        // never equal to a plain MemberGlobalConfig.
        if (o == null || getClass() != o.getClass()) { return false; }
        MemberGlobalConfig memberGlobalConfig = (MemberGlobalConfig) o;
        // List equality depends on order, so [BROWSER, VSCODE] and [VSCODE, BROWSER] make two
        // otherwise identical objects unequal.
        return Objects.equals(this.enabledIdes, memberGlobalConfig.enabledIdes) &&
                Objects.equals(this.license, memberGlobalConfig.license) &&
                Objects.equals(this.usersCanCreateOwnedTeams, memberGlobalConfig.usersCanCreateOwnedTeams) &&
                Objects.equals(this.workspaceSamplesIndexUrl, memberGlobalConfig.workspaceSamplesIndexUrl) &&
                Objects.equals(this.workspaceUnusedTimeoutInSeconds, memberGlobalConfig.workspaceUnusedTimeoutInSeconds);
    }

    // Hashes the same five fields that equals compares, so equal objects produce equal hashes.
    @Override
    public int hashCode() { return Objects.hash(enabledIdes, license, usersCanCreateOwnedTeams, workspaceSamplesIndexUrl, workspaceUnusedTimeoutInSeconds); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class MemberGlobalConfig {\n");
        sb.append("    enabledIdes: ").append(toIndentedString(enabledIdes)).append("\n");
        sb.append("    license: ").append(toIndentedString(license)).append("\n");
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
        // Indents continuation lines so that a nested model's multi-line toString, such as the
        // license's, stays aligned under its field label.
        return o.toString().replace("\n", "\n    ");
    }

    /**
     * Convert the instance into URL query string.
     *
     * @return URL query string
     */
    public String toUrlQueryString() { return toUrlQueryString(null); }

    /**
     * Convert the instance into URL query string.
     *
     * @param prefix prefix of the query string
     * @return URL query string
     */
    public String toUrlQueryString(String prefix) {
        String suffix = "";
        String containerSuffix = "";
        String containerPrefix = "";
        // A null prefix leaves parameter names bare. Any other prefix wraps every name in
        // brackets, deepObject style, and also turns on index brackets for list entries.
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

        // add `enabledIdes` to the URL query string
        if (getEnabledIdes() != null) {
            // Each list entry becomes its own parameter. With no prefix, [BROWSER, VSCODE] yields
            // enabledIdes=browser&enabledIdes=vscode. With prefix "cfg", the name becomes
            // cfg[enabledIdes][0], giving cfg[enabledIdes][0]=browser&cfg[enabledIdes][1]=vscode.
            // An empty list adds nothing.
            for (int i = 0; i < getEnabledIdes().size(); i++) {
                // URLEncoder writes a space as + and a literal plus as %2B, so replacing + with
                // %20 changes only the spaces.
                joiner.add(String.format("%senabledIdes%s%s=%s", prefix, suffix,
                        "".equals(suffix) ? "" : String.format("%s%d%s", containerPrefix, i, containerSuffix),
                                URLEncoder.encode(String.valueOf(getEnabledIdes().get(i)), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
            }
        }

        // add `license` to the URL query string
        if (getLicense() != null) {
            // The license builds its own parameters under the name prefix + license + suffix. That
            // name is cfg[license] when the prefix is cfg, and plain license at top level.
            joiner.add(getLicense().toUrlQueryString(prefix + "license" + suffix));
        }

        // add `usersCanCreateOwnedTeams` to the URL query string
        if (getUsersCanCreateOwnedTeams() != null) {
            joiner.add(String.format("%susersCanCreateOwnedTeams%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getUsersCanCreateOwnedTeams()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
        }

        // add `workspaceSamplesIndexUrl` to the URL query string
        if (getWorkspaceSamplesIndexUrl() != null) {
            joiner.add(String.format("%sworkspaceSamplesIndexUrl%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getWorkspaceSamplesIndexUrl()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
        }

        // add `workspaceUnusedTimeoutInSeconds` to the URL query string
        if (getWorkspaceUnusedTimeoutInSeconds() != null) {
            // BigDecimal's toString can use exponent notation. A value built as new
            // BigDecimal("1E3") prints as 1E+3 and is sent as 1E%2B3, while 3600 is sent as 3600.
            joiner.add(String.format("%sworkspaceUnusedTimeoutInSeconds%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getWorkspaceUnusedTimeoutInSeconds()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
        }

        // Returns an empty string when every field is null and the IDE list is empty, as on a
        // newly constructed object.
        return joiner.toString();
    }
}
