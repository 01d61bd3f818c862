/*
 * Holds five optional workspace fields that Jackson maps to and from JSON under the names in the
 * JSON_PROPERTY constants, and can also render them as a URL query string. Each field can be set
 * through a fluent method that returns this or through a plain setter. Both write the same private
 * field, so either may be used in any order. equals, hashCode and toString all read the same five
 * fields, and toUrlQueryString writes out only the fields that are non-null.
 */
package org.Pelvolin.SupervisorApiClient.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.net.URLEncoder;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * Fixes the order of keys in serialized JSON; Jackson writes any field not listed here after the
 * listed ones.
 */
@JsonPropertyOrder({
  DtoWorkspaceDetailsDTO.JSON_PROPERTY_DEV_CONTAINER_RECOVERY_MODE,
  DtoWorkspaceDetailsDTO.JSON_PROPERTY_STATUS_PAGE_URL,
  DtoWorkspaceDetailsDTO.JSON_PROPERTY_USER,
  DtoWorkspaceDetailsDTO.JSON_PROPERTY_WORKSPACE_FOLDER,
  DtoWorkspaceDetailsDTO.JSON_PROPERTY_WORKSPACE_ID
})
public class DtoWorkspaceDetailsDTO {
  public static final String JSON_PROPERTY_DEV_CONTAINER_RECOVERY_MODE = "devContainerRecoveryMode";
  // Boxed rather than primitive so that an absent value can be told apart from false; null leaves
  // the key out of the query string.
  private Boolean devContainerRecoveryMode;

  public static final String JSON_PROPERTY_STATUS_PAGE_URL = "statusPageUrl";
  private String statusPageUrl;

  public static final String JSON_PROPERTY_USER = "user";
  private String user;

  public static final String JSON_PROPERTY_WORKSPACE_FOLDER = "workspaceFolder";
  private String workspaceFolder;

  public static final String JSON_PROPERTY_WORKSPACE_ID = "workspaceId";
  private String workspaceId;

  public DtoWorkspaceDetailsDTO() {}

  // Fluent form of the setter that returns this so calls chain, e.g. new
  // DtoWorkspaceDetailsDTO().user("u").workspaceId("w").
  public DtoWorkspaceDetailsDTO devContainerRecoveryMode(Boolean devContainerRecoveryMode) {
    
    this.devContainerRecoveryMode = devContainerRecoveryMode;
    return this;
  }

   /**
   * Get devContainerRecoveryMode
   * @return devContainerRecoveryMode
  **/
  @javax.annotation.Nullable
  @JsonProperty(JSON_PROPERTY_DEV_CONTAINER_RECOVERY_MODE)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public Boolean getDevContainerRecoveryMode() {
    return devContainerRecoveryMode;
  }


  // Getter and setter share one property name so reading and writing JSON use the same key;
  // USE_DEFAULTS leaves null handling to the mapper or class settings, so whether a null is
  // written depends on how Jackson is configured.
  @JsonProperty(JSON_PROPERTY_DEV_CONTAINER_RECOVERY_MODE)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setDevContainerRecoveryMode(Boolean devContainerRecoveryMode) {
    this.devContainerRecoveryMode = devContainerRecoveryMode;
  }


  public DtoWorkspaceDetailsDTO statusPageUrl(String statusPageUrl) {
    
    this.statusPageUrl = statusPageUrl;
    return this;
  }

   /**
   * Get statusPageUrl
   * @return statusPageUrl
  **/
  @javax.annotation.Nullable
  @JsonProperty(JSON_PROPERTY_STATUS_PAGE_URL)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getStatusPageUrl() {
    return statusPageUrl;
  }


  @JsonProperty(JSON_PROPERTY_STATUS_PAGE_URL)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setStatusPageUrl(String statusPageUrl) {
    this.statusPageUrl = statusPageUrl;
  }


  public DtoWorkspaceDetailsDTO user(String user) {
    
    this.user = user;
    return this;
  }

   /**
   * Get user
   * @return user
  **/
  @javax.annotation.Nullable
  @JsonProperty(JSON_PROPERTY_USER)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getUser() {
    return user;
  }


  @JsonProperty(JSON_PROPERTY_USER)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setUser(String user) {
    this.user = user;
  }


  public DtoWorkspaceDetailsDTO workspaceFolder(String workspaceFolder) {
    
    this.workspaceFolder = workspaceFolder;
    return this;
  }

   /**
   * Get workspaceFolder
   * @return workspaceFolder
  **/
  @javax.annotation.Nullable
  @JsonProperty(JSON_PROPERTY_WORKSPACE_FOLDER)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getWorkspaceFolder() {
    return workspaceFolder;
  }


  @JsonProperty(JSON_PROPERTY_WORKSPACE_FOLDER)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setWorkspaceFolder(String workspaceFolder) {
    this.workspaceFolder = workspaceFolder;
  }


  public DtoWorkspaceDetailsDTO workspaceId(String workspaceId) {
    
    this.workspaceId = workspaceId;
    return this;
  }

   /**
   * Get workspaceId
   * @return workspaceId
  **/
  @javax.annotation.Nullable
  @JsonProperty(JSON_PROPERTY_WORKSPACE_ID)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getWorkspaceId() {
    return workspaceId;
  }


  @JsonProperty(JSON_PROPERTY_WORKSPACE_ID)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setWorkspaceId(String workspaceId) {
    this.workspaceId = workspaceId;
  }

  /**
   * Return true if this DtoWorkspaceDetailsDTO object is equal to o.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares getClass rather than using instanceof, so an instance of a subclass never equals
    // one of this class even when all fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DtoWorkspaceDetailsDTO dtoWorkspaceDetailsDTO = (DtoWorkspaceDetailsDTO) o;
    // Objects.equals treats two nulls as equal, so two objects with every field unset compare
    // equal.
    return Objects.equals(this.devContainerRecoveryMode, dtoWorkspaceDetailsDTO.devContainerRecoveryMode) &&
        Objects.equals(this.statusPageUrl, dtoWorkspaceDetailsDTO.statusPageUrl) &&
        Objects.equals(this.user, dtoWorkspaceDetailsDTO.user) &&
        Objects.equals(this.workspaceFolder, dtoWorkspaceDetailsDTO.workspaceFolder) &&
        Objects.equals(this.workspaceId, dtoWorkspaceDetailsDTO.workspaceId);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, so equal objects get equal hash codes, as
    // hash-based collections require.
    return Objects.hash(devContainerRecoveryMode, statusPageUrl, user, workspaceFolder, workspaceId);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class DtoWorkspaceDetailsDTO {\n");
    
    // Each value goes through toIndentedString so that a nested multi-line toString stays aligned
    // under its field.
    sb.append("    devContainerRecoveryMode: ").append(toIndentedString(devContainerRecoveryMode)).append("\n");
    sb.append("    statusPageUrl: ").append(toIndentedString(statusPageUrl)).append("\n");
    sb.append("    user: ").append(toIndentedString(user)).append("\n");
    sb.append("    workspaceFolder: ").append(toIndentedString(workspaceFolder)).append("\n");
    sb.append("    workspaceId: ").append(toIndentedString(workspaceId)).append("\n");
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
    // Example: "a\nb" becomes "a\n    b", so continuation lines sit at the field's four-space
    // indent.
    return o.toString().replace("\n", "\n    ");
  }

  public String toUrlQueryString() {
    // A null prefix selects flat keys such as user=..., without brackets.
    return toUrlQueryString(null);
  }

  public String toUrlQueryString(String prefix) {
    String suffix = "";
    String containerSuffix = "";
    String containerPrefix = "";
    if (prefix == null) {
      // style=form, explode=true, e.g. /pet?name=cat&type=manx
      prefix = "";
    } else {
      // deepObject style e.g. /pet?id[name]=cat&id[type]=manx
      prefix = prefix + "[";
      // With prefix "ws" each key becomes ws[user], so the values are grouped under one bracketed
      // name.
      suffix = "]";
      containerSuffix = "]";
      containerPrefix = "[";
    }

    // Parameters are joined with &. Null fields are skipped, so an object with every field null
    // yields an empty string.
    StringJoiner joiner = new StringJoiner("&");

    // add `devContainerRecoveryMode` to the URL query string
    if (getDevContainerRecoveryMode() != null) {
      // URLEncoder turns a space into +, which the replaceAll rewrites as %20. A literal + in the
      // value was already encoded as %2B, so it is not affected. Example: true gives
      // devContainerRecoveryMode=true.
      joiner.add(String.format("%sdevContainerRecoveryMode%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getDevContainerRecoveryMode()), java.nio.charset.StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `statusPageUrl` to the URL query string
    if (getStatusPageUrl() != null) {
      // Only the value is encoded and the prefix and key go in as given, e.g. prefix "ws" with url
      // "a b" gives ws[statusPageUrl]=a%20b.
      joiner.add(String.format("%sstatusPageUrl%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getStatusPageUrl()), java.nio.charset.StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `user` to the URL query string
    if (getUser() != null) {
      joiner.add(String.format("%suser%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getUser()), java.nio.charset.StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `workspaceFolder` to the URL query string
    if (getWorkspaceFolder() != null) {
      joiner.add(String.format("%sworkspaceFolder%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getWorkspaceFolder()), java.nio.charset.StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `workspaceId` to the URL query string
    if (getWorkspaceId() != null) {
      // Parameters come out in declaration order, the same order as the JSON keys.
      joiner.add(String.format("%sworkspaceId%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getWorkspaceId()), java.nio.charset.StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    return joiner.toString();
  }}
