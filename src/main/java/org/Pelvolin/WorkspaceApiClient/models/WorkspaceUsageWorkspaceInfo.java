/*
 * Holds a workspace's identifier, its usage multiplier and a nested git context, and maps them to
 * and from JSON through Jackson. It has the same structure as the other model classes: chained
 * methods and bean setters fill the three fields, and annotated getters write them in a fixed
 * order. All three fields are marked @Nonnull and written even when null. equals, hashCode,
 * toString and toUrlQueryString all read the same three fields. toUrlQueryString delegates the git
 * context to that object's own query-string method.
 */
package org.Pelvolin.WorkspaceApiClient.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.StringJoiner;

import javax.annotation.Nonnull;

/**
 * The JSON key order set here matches the order that toString and toUrlQueryString follow by hand.
 */
@JsonPropertyOrder({
  WorkspaceUsageWorkspaceInfo.JSON_PROPERTY_GIT_CONTEXT,
  WorkspaceUsageWorkspaceInfo.JSON_PROPERTY_USAGE_MULTIPLIER,
  WorkspaceUsageWorkspaceInfo.JSON_PROPERTY_WORKSPACE_ID
})
public class WorkspaceUsageWorkspaceInfo {
  public static final String JSON_PROPERTY_GIT_CONTEXT = "gitContext";
  // Nested object: the query string takes its keys from the git context's own toUrlQueryString,
  // under the prefix "gitContext".
  private GitContext gitContext;

  public static final String JSON_PROPERTY_USAGE_MULTIPLIER = "usageMultiplier";
  private BigDecimal usageMultiplier;

  public static final String JSON_PROPERTY_WORKSPACE_ID = "workspaceId";
  private String workspaceId;

  // Leaves all three fields null until chained calls, setters or Jackson fill them.
  public WorkspaceUsageWorkspaceInfo() { 
  }

  public WorkspaceUsageWorkspaceInfo gitContext(GitContext gitContext) {
    this.gitContext = gitContext;
    return this;
  }

   /**
   * Get gitContext
   * @return gitContext
  */
  @Nonnull
  @JsonProperty(JSON_PROPERTY_GIT_CONTEXT)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)

  public GitContext getGitContext() {
    // Include.ALWAYS writes "gitContext": null when the field is unset. @Nonnull is not checked at
    // runtime.
    return gitContext;
  }


  @JsonProperty(JSON_PROPERTY_GIT_CONTEXT)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public void setGitContext(GitContext gitContext) {
    this.gitContext = gitContext;
  }


  // Returns this so calls chain, e.g. new
  // WorkspaceUsageWorkspaceInfo().workspaceId("w1").usageMultiplier(BigDecimal.ONE).
  public WorkspaceUsageWorkspaceInfo usageMultiplier(BigDecimal usageMultiplier) {
    this.usageMultiplier = usageMultiplier;
    return this;
  }

   /**
   * Usage multiplier of the workspace
   * @return usageMultiplier
  */
  @Nonnull
  @JsonProperty(JSON_PROPERTY_USAGE_MULTIPLIER)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)

  public BigDecimal getUsageMultiplier() {
    return usageMultiplier;
  }


  @JsonProperty(JSON_PROPERTY_USAGE_MULTIPLIER)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public void setUsageMultiplier(BigDecimal usageMultiplier) {
    // BigDecimal keeps the multiplier exact, but equals then treats 1.0 and 1.00 as different
    // values.
    this.usageMultiplier = usageMultiplier;
  }


  public WorkspaceUsageWorkspaceInfo workspaceId(String workspaceId) {
    this.workspaceId = workspaceId;
    return this;
  }

   /**
   * The workspace ID
   * @return workspaceId
  */
  @Nonnull
  @JsonProperty(JSON_PROPERTY_WORKSPACE_ID)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)

  public String getWorkspaceId() {
    return workspaceId;
  }


  @JsonProperty(JSON_PROPERTY_WORKSPACE_ID)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public void setWorkspaceId(String workspaceId) {
    this.workspaceId = workspaceId;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires the exact runtime class, so a subclass instance is never equal to this one.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WorkspaceUsageWorkspaceInfo workspaceUsageWorkspaceInfo = (WorkspaceUsageWorkspaceInfo) o;
    return Objects.equals(this.gitContext, workspaceUsageWorkspaceInfo.gitContext) &&
        Objects.equals(this.usageMultiplier, workspaceUsageWorkspaceInfo.usageMultiplier) &&
        Objects.equals(this.workspaceId, workspaceUsageWorkspaceInfo.workspaceId);
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields equals compares, keeping equal objects on equal hash codes.
    return Objects.hash(gitContext, usageMultiplier, workspaceId);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class WorkspaceUsageWorkspaceInfo {\n");
    sb.append("    gitContext: ").append(toIndentedString(gitContext)).append("\n");
    sb.append("    usageMultiplier: ").append(toIndentedString(usageMultiplier)).append("\n");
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
    // Pushes each extra line of a nested multi-line toString, such as the git context's, 4 spaces
    // to the right.
    return o.toString().replace("\n", "\n    ");
  }

  public String toUrlQueryString() {
    return toUrlQueryString(null);
  }

  public String toUrlQueryString(String prefix) {
    String suffix = "";
    String containerSuffix = "";
    String containerPrefix = "";
    // A null prefix gives bare keys such as workspaceId=w1. A prefix "u" gives u[workspaceId]=w1.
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

    // add `gitContext` to the URL query string
    if (getGitContext() != null) {
      // Under prefix "u" the git context receives "u[gitContext]" as its prefix. In the flat form
      // it receives plain "gitContext".
      joiner.add(getGitContext().toUrlQueryString(prefix + "gitContext" + suffix));
    }

    // add `usageMultiplier` to the URL query string
    if (getUsageMultiplier() != null) {
      joiner.add(String.format("%susageMultiplier%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getUsageMultiplier()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `workspaceId` to the URL query string
    if (getWorkspaceId() != null) {
      // The workspace id is URL-encoded with spaces turned into %20. For example "a b" gives
      // workspaceId=a%20b.
      joiner.add(String.format("%sworkspaceId%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getWorkspaceId()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // Non-null fields joined by "&". The result is an empty string when all three are null.
    return joiner.toString();
  }
}
