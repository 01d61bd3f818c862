/*
 * Carries one user's preference settings as a Jackson-mapped record with four properties: two
 * limited to enum constants and two free-form strings. Chaining methods and plain setters both
 * assign the field directly. The nested enums translate between constants and their lowercase wire
 * strings and reject any other text during deserialization. equals, hashCode and toString cover
 * all four fields, and toUrlQueryString emits each non-null field as one URL-encoded query
 * parameter, optionally nested under a bracketed prefix.
 */
package org.Pelvolin.WorkspaceApiClient.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonValue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.StringJoiner;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Fixes the JSON output order as colorTheme, defaultIde, defaultWorkspaceClassId,
 * dotfilesRepositoryUrl, whatever order the fields and methods below appear in.
 */
@JsonPropertyOrder({
        UserPreferences.JSON_PROPERTY_COLOR_THEME,
        UserPreferences.JSON_PROPERTY_DEFAULT_IDE,
        UserPreferences.JSON_PROPERTY_DEFAULT_WORKSPACE_CLASS_ID,
        UserPreferences.JSON_PROPERTY_DOTFILES_REPOSITORY_URL,
})
public class UserPreferences {
    public static final String JSON_PROPERTY_COLOR_THEME = "colorTheme";
    // All four fields start as null and nothing here supplies defaults, so an unset preference
    // stays null in the JSON, in equality checks and in the query string.
    private ColorThemeEnum colorTheme;

    public static final String JSON_PROPERTY_DEFAULT_IDE = "defaultIde";
    private DefaultIdeEnum defaultIde;

    public static final String JSON_PROPERTY_DEFAULT_WORKSPACE_CLASS_ID = "defaultWorkspaceClassId";
    private String defaultWorkspaceClassId;

    public static final String JSON_PROPERTY_DOTFILES_REPOSITORY_URL = "dotfilesRepositoryUrl";
    private String dotfilesRepositoryUrl;

    // Three accepted themes. toString returns the lowercase wire value, which is why the query
    // encoder prints dark rather than DARK.
    public enum ColorThemeEnum {
        DARK("dark"),
        LIGHT("light"),
        SYSTEM("system");

        private String value;

        ColorThemeEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return String.valueOf(value); }

        @JsonCreator
        public static ColorThemeEnum fromValue(String value) {
            // A case-sensitive scan. "Dark", any other unlisted text, and null all fall through to
            // the IllegalArgumentException, which makes Jackson reject the input.
            for (ColorThemeEnum b : ColorThemeEnum.values()) {
                if (b.value.equals(value)) { return b; }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }
    }

    // Uses the same wire strings as the IDE list in MemberGlobalConfig, but it is a separate type.
    // A constant from one can only become the other by going through getValue and fromValue.
    public enum DefaultIdeEnum {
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

        DefaultIdeEnum(String value) { this.value = value; }

        @JsonValue
        public String getValue() { return value; }

        @Override
        public String toString() { return String.valueOf(value); }

        @JsonCreator
        public static DefaultIdeEnum fromValue(String value) {
            for (DefaultIdeEnum b : DefaultIdeEnum.values()) {
                if (b.value.equals(value)) { return b; }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }
    }

    public UserPreferences colorTheme(ColorThemeEnum colorTheme) {
        this.colorTheme = colorTheme;
        return this;
    }

    // Inclusion follows the class or mapper default, so a null theme may be left out or written as
    // null depending on the ObjectMapper setup.
    @Nullable
    @JsonProperty(JSON_PROPERTY_COLOR_THEME)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public ColorThemeEnum getColorTheme() { return colorTheme; }

    @JsonProperty(JSON_PROPERTY_COLOR_THEME)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setColorTheme(ColorThemeEnum colorTheme) { this.colorTheme = colorTheme; }

    public UserPreferences defaultIde(DefaultIdeEnum defaultIde) {
        this.defaultIde = defaultIde;
        return this;
    }

    // Always serialized, and the field has no default, so an unset IDE is written as an explicit
    // null.
    @Nonnull
    @JsonProperty(JSON_PROPERTY_DEFAULT_IDE)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public DefaultIdeEnum getDefaultIde() { return defaultIde; }

    @JsonProperty(JSON_PROPERTY_DEFAULT_IDE)
    @JsonInclude(value = JsonInclude.Include.ALWAYS)
    public void setDefaultIde(DefaultIdeEnum defaultIde) { this.defaultIde = defaultIde; }

    public UserPreferences defaultWorkspaceClassId(String defaultWorkspaceClassId) {
        this.defaultWorkspaceClassId = defaultWorkspaceClassId;
        return this;
    }

    @Nullable
    @JsonProperty(JSON_PROPERTY_DEFAULT_WORKSPACE_CLASS_ID)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public String getDefaultWorkspaceClassId() { return defaultWorkspaceClassId; }

    @JsonProperty(JSON_PROPERTY_DEFAULT_WORKSPACE_CLASS_ID)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setDefaultWorkspaceClassId(String defaultWorkspaceClassId) { this.defaultWorkspaceClassId = defaultWorkspaceClassId; }

    public UserPreferences dotfilesRepositoryUrl(String dotfilesRepositoryUrl) {
        this.dotfilesRepositoryUrl = dotfilesRepositoryUrl;
        return this;
    }

    @Nullable
    @JsonProperty(JSON_PROPERTY_DOTFILES_REPOSITORY_URL)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public String getDotfilesRepositoryUrl() { return dotfilesRepositoryUrl; }

    @JsonProperty(JSON_PROPERTY_DOTFILES_REPOSITORY_URL)
    @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
    public void setDotfilesRepositoryUrl(String dotfilesRepositoryUrl) { this.dotfilesRepositoryUrl = dotfilesRepositoryUrl; }

    /**
     * Return true if this UserPreferences object is equal to o.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        // The exact-class check above guarantees that o is a UserPreferences at this point, so the
        // cast cannot throw.
        UserPreferences userPreferences = (UserPreferences) o;
        // Objects.equals treats two null fields as equal. Enum constants compare by identity and
        // strings compare by content.
        return Objects.equals(this.colorTheme, userPreferences.colorTheme) &&
                Objects.equals(this.defaultIde, userPreferences.defaultIde) &&
                Objects.equals(this.defaultWorkspaceClassId, userPreferences.defaultWorkspaceClassId) &&
                Objects.equals(this.dotfilesRepositoryUrl, userPreferences.dotfilesRepositoryUrl);
    }

    // Combines the same four fields that equals uses, so equal objects always produce equal
    // hashes.
    @Override
    public int hashCode() { return Objects.hash(colorTheme, defaultIde, defaultWorkspaceClassId, dotfilesRepositoryUrl); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class UserPreferences {\n");
        sb.append("    colorTheme: ").append(toIndentedString(colorTheme)).append("\n");
        sb.append("    defaultIde: ").append(toIndentedString(defaultIde)).append("\n");
        sb.append("    defaultWorkspaceClassId: ").append(toIndentedString(defaultWorkspaceClassId)).append("\n");
        sb.append("    dotfilesRepositoryUrl: ").append(toIndentedString(dotfilesRepositoryUrl)).append("\n");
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
        // Shifts nested lines right by four spaces. For these enum and string fields, this only
        // matters when a string contains a newline.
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
        // With a null prefix, names stay bare, for example colorTheme=dark. With prefix "prefs",
        // each name gains brackets, as in prefs[colorTheme]=dark.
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

        // add `colorTheme` to the URL query string
        if (getColorTheme() != null) {
            // String.valueOf calls the enum's toString, so the lowercase wire value is sent and
            // never the constant name.
            joiner.add(String.format("%scolorTheme%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getColorTheme()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
        }

        // add `defaultIde` to the URL query string
        if (getDefaultIde() != null) {
            joiner.add(String.format("%sdefaultIde%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getDefaultIde()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
        }

        // add `defaultWorkspaceClassId` to the URL query string
        if (getDefaultWorkspaceClassId() != null) {
            // Encoding escapes reserved characters. A class id of "a b/c" becomes a%20b%2Fc, with
            // the + that encodes the space rewritten to %20.
            joiner.add(String.format("%sdefaultWorkspaceClassId%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getDefaultWorkspaceClassId()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
        }

        // add `dotfilesRepositoryUrl` to the URL query string
        if (getDotfilesRepositoryUrl() != null) {
            // Colons, slashes and similar characters in the repository address are
            // percent-encoded, so the whole address travels as one parameter value.
            joiner.add(String.format("%sdotfilesRepositoryUrl%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getDotfilesRepositoryUrl()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
        }

        // Returns an empty string when all four fields are null, as on a new object. Otherwise the
        // parameters appear in field order, joined by &.
        return joiner.toString();
    }
}
