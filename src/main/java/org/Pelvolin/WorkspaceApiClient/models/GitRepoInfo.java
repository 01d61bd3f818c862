/*
 * Carries a repository context object, a list of dev container config paths and a suggested
 * workspace name. Jackson maps them to JSON under the JSON_PROPERTY names and writes each key even
 * when its value is null. Fluent methods and setters share the same storage, and the list can also
 * be grown one item at a time. toUrlQueryString flattens the object into query parameters: it
 * hands the nested context to that type's own toUrlQueryString and expands the list into one
 * parameter per item.
 */
package org.Pelvolin.WorkspaceApiClient.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

@JsonPropertyOrder({
  GitRepoInfo.JSON_PROPERTY_CONTEXT,
  GitRepoInfo.JSON_PROPERTY_DEV_CONTAINER_CONFIG_PATHS,
  GitRepoInfo.JSON_PROPERTY_SUGGESTED_WORKSPACE_NAME
})
public class GitRepoInfo {
  public static final String JSON_PROPERTY_CONTEXT = "context";
  // Starts as null until context(...) or setContext is called.
  private GitContext context;

  public static final String JSON_PROPERTY_DEV_CONTAINER_CONFIG_PATHS = "devContainerConfigPaths";
  // Starts as an empty list rather than null, so a fresh object serializes [] and adds no query
  // parameters.
  private List<String> devContainerConfigPaths = new ArrayList<>();

  public static final String JSON_PROPERTY_SUGGESTED_WORKSPACE_NAME = "suggestedWorkspaceName";
  private String suggestedWorkspaceName;

  public GitRepoInfo() {}

  public GitRepoInfo context(GitContext context) {
    
    this.context = context;
    return this;
  }

   /**
   * Get context
   * @return context
  **/
  @javax.annotation.Nonnull
  @JsonProperty(JSON_PROPERTY_CONTEXT)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)

  public GitContext getContext() {
    return context;
  }


  // ALWAYS makes Jackson write the key even for a null value, e.g. "context":null.
  @JsonProperty(JSON_PROPERTY_CONTEXT)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public void setContext(GitContext context) {
    this.context = context;
  }


  // Stores the caller's list itself, not a copy, so later changes to that list show up here. Null
  // is accepted.
  public GitRepoInfo devContainerConfigPaths(List<String> devContainerConfigPaths) {
    
    this.devContainerConfigPaths = devContainerConfigPaths;
    return this;
  }

  public GitRepoInfo addDevContainerConfigPathsItem(String devContainerConfigPathsItem) {
    // Recreates the list if a setter stored null, so adding an item after
    // setDevContainerConfigPaths(null) still works.
    if (this.devContainerConfigPaths == null) {
      this.devContainerConfigPaths = new ArrayList<>();
    }
    this.devContainerConfigPaths.add(devContainerConfigPathsItem);
    return this;
  }

   /**
   * Get devContainerConfigPaths
   * @return devContainerConfigPaths
  **/
  @javax.annotation.Nonnull
  @JsonProperty(JSON_PROPERTY_DEV_CONTAINER_CONFIG_PATHS)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)

  public List<String> getDevContainerConfigPaths() {
    return devContainerConfigPaths;
  }


  @JsonProperty(JSON_PROPERTY_DEV_CONTAINER_CONFIG_PATHS)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public void setDevContainerConfigPaths(List<String> devContainerConfigPaths) {
    this.devContainerConfigPaths = devContainerConfigPaths;
  }


  public GitRepoInfo suggestedWorkspaceName(String suggestedWorkspaceName) {
    
    this.suggestedWorkspaceName = suggestedWorkspaceName;
    return this;
  }

   /**
   * Get suggestedWorkspaceName
   * @return suggestedWorkspaceName
  **/
  @javax.annotation.Nonnull
  @JsonProperty(JSON_PROPERTY_SUGGESTED_WORKSPACE_NAME)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)

  public String getSuggestedWorkspaceName() {
    return suggestedWorkspaceName;
  }


  @JsonProperty(JSON_PROPERTY_SUGGESTED_WORKSPACE_NAME)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public void setSuggestedWorkspaceName(String suggestedWorkspaceName) {
    this.suggestedWorkspaceName = suggestedWorkspaceName;
  }

  /**
   * Return true if this GitRepoInfo object is equal to o.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    GitRepoInfo gitRepoInfo = (GitRepoInfo) o;
    // List equality compares elements in order, so the same paths in a different order make two
    // objects unequal.
    return Objects.equals(this.context, gitRepoInfo.context) &&
        Objects.equals(this.devContainerConfigPaths, gitRepoInfo.devContainerConfigPaths) &&
        Objects.equals(this.suggestedWorkspaceName, gitRepoInfo.suggestedWorkspaceName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(context, devContainerConfigPaths, suggestedWorkspaceName);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class GitRepoInfo {\n");
    
    sb.append("    context: ").append(toIndentedString(context)).append("\n");
    sb.append("    devContainerConfigPaths: ").append(toIndentedString(devContainerConfigPaths)).append("\n");
    sb.append("    suggestedWorkspaceName: ").append(toIndentedString(suggestedWorkspaceName)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }

  public String toUrlQueryString() {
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
      suffix = "]";
      containerSuffix = "]";
      containerPrefix = "[";
    }

    StringJoiner joiner = new StringJoiner("&");

    // add `context` to the URL query string
    if (getContext() != null) {
      // The nested object receives a non-null key, context or p[context] under prefix p, and
      // builds its own parameters from it.
      joiner.add(getContext().toUrlQueryString(prefix + "context" + suffix));
    }

    // add `devContainerConfigPaths` to the URL query string
    if (getDevContainerConfigPaths() != null) {
      // Example with prefix r and paths [a, "b c"]:
      // r[devContainerConfigPaths][0]=a&r[devContainerConfigPaths][1]=b%20c. Without a prefix the
      // index is dropped and the key repeats:
      // devContainerConfigPaths=a&devContainerConfigPaths=b%20c.
      for (int i = 0; i < getDevContainerConfigPaths().size(); i++) {
        // String.valueOf turns a null item into the text null instead of skipping it.
        joiner.add(String.format("%sdevContainerConfigPaths%s%s=%s", prefix, suffix,
            "".equals(suffix) ? "" : String.format("%s%d%s", containerPrefix, i, containerSuffix),
            URLEncoder.encode(String.valueOf(getDevContainerConfigPaths().get(i)), java.nio.charset.StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
      }
    }

    // add `suggestedWorkspaceName` to the URL query string
    if (getSuggestedWorkspaceName() != null) {
      // Encoded like the other scalars, so a space in the name becomes %20.
      joiner.add(String.format("%ssuggestedWorkspaceName%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getSuggestedWorkspaceName()), java.nio.charset.StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // Empty when context and name are null and the list is empty or null.
    return joiner.toString();
  }}
