/*
 * Carries the settings of one workspace class (cpu, memory, storage, name and the optional
 * overprovisioning factors, gpu, runtime class and usage multiplier) and moves them between JSON
 * and Java objects through Jackson. Callers fill an instance with chained methods that return the
 * same object, and Jackson fills it through the bean setters when it reads JSON. Jackson writes
 * JSON through the annotated getters in the order the class annotation fixes. The same nine fields
 * drive equals, hashCode, a multi-line toString and toUrlQueryString. That last method joins every
 * non-null field into an ampersand-separated query string and hands the gpu part to that object's
 * own method.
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
import javax.annotation.Nullable;

/**
 * Jackson writes properties in the listed order, which matches the field order. toString and
 * toUrlQueryString repeat that order by hand, so a new field has to be added in all three places
 * and in equals and hashCode.
 */
@JsonPropertyOrder({
  WorkspaceClassCreation.JSON_PROPERTY_CPU,
  WorkspaceClassCreation.JSON_PROPERTY_CPU_OVERPROVISIONING_FACTOR,
  WorkspaceClassCreation.JSON_PROPERTY_GPU,
  WorkspaceClassCreation.JSON_PROPERTY_MEMORY,
  WorkspaceClassCreation.JSON_PROPERTY_MEMORY_OVERPROVISIONING_FACTOR,
  WorkspaceClassCreation.JSON_PROPERTY_NAME,
  WorkspaceClassCreation.JSON_PROPERTY_RUNTIME_CLASS,
  WorkspaceClassCreation.JSON_PROPERTY_STORAGE,
  WorkspaceClassCreation.JSON_PROPERTY_USAGE_MULTIPLIER
})
public class WorkspaceClassCreation {
  // Each JSON_PROPERTY_ constant is the single JSON key shared by the order list and by the getter
  // and setter annotations. Changing it changes both the written and the read key at once.
  public static final String JSON_PROPERTY_CPU = "cpu";
  private Integer cpu;

  public static final String JSON_PROPERTY_CPU_OVERPROVISIONING_FACTOR = "cpuOverprovisioningFactor";
  // BigDecimal keeps fractional factors as exact decimals through a JSON round trip, with no
  // binary floating-point rounding.
  private BigDecimal cpuOverprovisioningFactor;

  public static final String JSON_PROPERTY_GPU = "gpu";
  // Nested object: toUrlQueryString does not encode it as one value but delegates to its own
  // toUrlQueryString.
  private WorkspaceClassGpu gpu;

  public static final String JSON_PROPERTY_MEMORY = "memory";
  private Integer memory;

  public static final String JSON_PROPERTY_MEMORY_OVERPROVISIONING_FACTOR = "memoryOverprovisioningFactor";
  private BigDecimal memoryOverprovisioningFactor;

  public static final String JSON_PROPERTY_NAME = "name";
  private String name;

  public static final String JSON_PROPERTY_RUNTIME_CLASS = "runtimeClass";
  private String runtimeClass;

  public static final String JSON_PROPERTY_STORAGE = "storage";
  private Integer storage;

  public static final String JSON_PROPERTY_USAGE_MULTIPLIER = "usageMultiplier";
  private BigDecimal usageMultiplier;

  // Every field starts as null. Jackson uses this no-argument constructor before it calls the
  // setters.
  public WorkspaceClassCreation() { 
  }

  // Stores the value, null included, and returns this so calls chain, e.g. new
  // WorkspaceClassCreation().name("small").cpu(2).memory(4).storage(30).
  public WorkspaceClassCreation cpu(Integer cpu) {
    this.cpu = cpu;
    return this;
  }

   /**
   * CPU for the workspace class
   * @return cpu
  */
  @Nonnull
  @JsonProperty(JSON_PROPERTY_CPU)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)

  public Integer getCpu() {
    // @Nonnull is only a marker and nothing checks it here. A null cpu is returned as-is, written
    // as "cpu": null because of Include.ALWAYS, and left out of toUrlQueryString.
    return cpu;
  }


  // Jackson calls this when the JSON holds a "cpu" key. If the key is absent, the field keeps its
  // current value, which is null on a fresh instance.
  @JsonProperty(JSON_PROPERTY_CPU)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public void setCpu(Integer cpu) {
    this.cpu = cpu;
  }


  public WorkspaceClassCreation cpuOverprovisioningFactor(BigDecimal cpuOverprovisioningFactor) {
    this.cpuOverprovisioningFactor = cpuOverprovisioningFactor;
    return this;
  }

   /**
   * CPU overprovisioning factor, if the class is overprovisioned
   * @return cpuOverprovisioningFactor
  */
  @Nullable
  @JsonProperty(JSON_PROPERTY_CPU_OVERPROVISIONING_FACTOR)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public BigDecimal getCpuOverprovisioningFactor() {
    // Under Include.USE_DEFAULTS the mapper or class default decides whether a null factor is
    // written. The ALWAYS fields, by contrast, are written even when null.
    return cpuOverprovisioningFactor;
  }


  @JsonProperty(JSON_PROPERTY_CPU_OVERPROVISIONING_FACTOR)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setCpuOverprovisioningFactor(BigDecimal cpuOverprovisioningFactor) {
    this.cpuOverprovisioningFactor = cpuOverprovisioningFactor;
  }


  // Keeps the reference it is given. Later changes made to that gpu object show up in this
  // instance's JSON, equals and query string.
  public WorkspaceClassCreation gpu(WorkspaceClassGpu gpu) {
    this.gpu = gpu;
    return this;
  }

   /**
   * Get gpu
   * @return gpu
  */
  @Nullable
  @JsonProperty(JSON_PROPERTY_GPU)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public WorkspaceClassGpu getGpu() {
    return gpu;
  }


  @JsonProperty(JSON_PROPERTY_GPU)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setGpu(WorkspaceClassGpu gpu) {
    this.gpu = gpu;
  }


  // Like cpu, memory is an Integer, so it can hold null until set.
  public WorkspaceClassCreation memory(Integer memory) {
    this.memory = memory;
    return this;
  }

   /**
   * RAM for the workspace class
   * @return memory
  */
  @Nonnull
  @JsonProperty(JSON_PROPERTY_MEMORY)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)

  public Integer getMemory() {
    return memory;
  }


  @JsonProperty(JSON_PROPERTY_MEMORY)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public void setMemory(Integer memory) {
    this.memory = memory;
  }


  public WorkspaceClassCreation memoryOverprovisioningFactor(BigDecimal memoryOverprovisioningFactor) {
    this.memoryOverprovisioningFactor = memoryOverprovisioningFactor;
    return this;
  }

   /**
   * Memory overprovisioning factor, if the class is overprovisioned
   * @return memoryOverprovisioningFactor
  */
  @Nullable
  @JsonProperty(JSON_PROPERTY_MEMORY_OVERPROVISIONING_FACTOR)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public BigDecimal getMemoryOverprovisioningFactor() {
    return memoryOverprovisioningFactor;
  }


  @JsonProperty(JSON_PROPERTY_MEMORY_OVERPROVISIONING_FACTOR)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setMemoryOverprovisioningFactor(BigDecimal memoryOverprovisioningFactor) {
    this.memoryOverprovisioningFactor = memoryOverprovisioningFactor;
  }


  // The name value is URL-encoded in the query string. For example "my class" becomes
  // name=my%20class.
  public WorkspaceClassCreation name(String name) {
    this.name = name;
    return this;
  }

   /**
   * Name of the workspace class
   * @return name
  */
  @Nonnull
  @JsonProperty(JSON_PROPERTY_NAME)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)

  public String getName() {
    return name;
  }


  @JsonProperty(JSON_PROPERTY_NAME)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public void setName(String name) {
    this.name = name;
  }


  public WorkspaceClassCreation runtimeClass(String runtimeClass) {
    this.runtimeClass = runtimeClass;
    return this;
  }

   /**
   * Runtime class of the workspace class
   * @return runtimeClass
  */
  @Nullable
  @JsonProperty(JSON_PROPERTY_RUNTIME_CLASS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getRuntimeClass() {
    return runtimeClass;
  }


  @JsonProperty(JSON_PROPERTY_RUNTIME_CLASS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setRuntimeClass(String runtimeClass) {
    this.runtimeClass = runtimeClass;
  }


  public WorkspaceClassCreation storage(Integer storage) {
    this.storage = storage;
    return this;
  }

   /**
   * Disk storage for the workspace class
   * @return storage
  */
  @Nonnull
  @JsonProperty(JSON_PROPERTY_STORAGE)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)

  public Integer getStorage() {
    return storage;
  }


  @JsonProperty(JSON_PROPERTY_STORAGE)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public void setStorage(Integer storage) {
    this.storage = storage;
  }


  // Same chaining pattern as the other fluent methods. The value is optional and is skipped in the
  // query string when null.
  public WorkspaceClassCreation usageMultiplier(BigDecimal usageMultiplier) {
    this.usageMultiplier = usageMultiplier;
    return this;
  }

   /**
   * Usage multiplier for the class
   * @return usageMultiplier
  */
  @Nullable
  @JsonProperty(JSON_PROPERTY_USAGE_MULTIPLIER)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public BigDecimal getUsageMultiplier() {
    return usageMultiplier;
  }


  @JsonProperty(JSON_PROPERTY_USAGE_MULTIPLIER)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setUsageMultiplier(BigDecimal usageMultiplier) {
    this.usageMultiplier = usageMultiplier;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // getClass() demands the exact same runtime class, so an instance of a subclass never equals
    // an instance of this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WorkspaceClassCreation workspaceClassCreation = (WorkspaceClassCreation) o;
    // Objects.equals treats two nulls as equal. BigDecimal.equals also compares scale, so a
    // usageMultiplier of 1.0 does not equal one of 1.00.
    return Objects.equals(this.cpu, workspaceClassCreation.cpu) &&
        Objects.equals(this.cpuOverprovisioningFactor, workspaceClassCreation.cpuOverprovisioningFactor) &&
        Objects.equals(this.gpu, workspaceClassCreation.gpu) &&
        Objects.equals(this.memory, workspaceClassCreation.memory) &&
        Objects.equals(this.memoryOverprovisioningFactor, workspaceClassCreation.memoryOverprovisioningFactor) &&
        Objects.equals(this.name, workspaceClassCreation.name) &&
        Objects.equals(this.runtimeClass, workspaceClassCreation.runtimeClass) &&
        Objects.equals(this.storage, workspaceClassCreation.storage) &&
        Objects.equals(this.usageMultiplier, workspaceClassCreation.usageMultiplier);
  }

  @Override
  public int hashCode() {
    // Hashes the same nine fields that equals compares, so equal objects get equal hash codes.
    return Objects.hash(cpu, cpuOverprovisioningFactor, gpu, memory, memoryOverprovisioningFactor, name, runtimeClass, storage, usageMultiplier);
  }

  @Override
  public String toString() {
    // Builds a block such as "class WorkspaceClassCreation {\n    cpu: 2\n ... }" with one
    // indented line per field and null shown as the text null.
    StringBuilder sb = new StringBuilder();
    sb.append("class WorkspaceClassCreation {\n");
    sb.append("    cpu: ").append(toIndentedString(cpu)).append("\n");
    sb.append("    cpuOverprovisioningFactor: ").append(toIndentedString(cpuOverprovisioningFactor)).append("\n");
    sb.append("    gpu: ").append(toIndentedString(gpu)).append("\n");
    sb.append("    memory: ").append(toIndentedString(memory)).append("\n");
    sb.append("    memoryOverprovisioningFactor: ").append(toIndentedString(memoryOverprovisioningFactor)).append("\n");
    sb.append("    name: ").append(toIndentedString(name)).append("\n");
    sb.append("    runtimeClass: ").append(toIndentedString(runtimeClass)).append("\n");
    sb.append("    storage: ").append(toIndentedString(storage)).append("\n");
    sb.append("    usageMultiplier: ").append(toIndentedString(usageMultiplier)).append("\n");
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
    // Indents the continuation lines of a nested multi-line toString so they sit under their
    // field. For example "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

  public String toUrlQueryString() {
    // A null prefix selects the flat form with bare keys, such as cpu=2&name=small.
    return toUrlQueryString(null);
  }

  // With a prefix p, every key is wrapped as p[key]. For example prefix "wc" yields
  // wc[cpu]=2&wc[name]=small.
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
      // Closes the bracket that the prefix opened, so the key becomes prefix[key].
      suffix = "]";
      containerSuffix = "]";
      containerPrefix = "[";
    }

    // Only non-null fields are added, so the result is an empty string when every field is null.
    StringJoiner joiner = new StringJoiner("&");

    // add `cpu` to the URL query string
    if (getCpu() != null) {
      // URLEncoder encodes a space as "+", and the replaceAll turns it into "%20". A literal "+"
      // in the value is already encoded as %2B, so it is unaffected.
      joiner.add(String.format("%scpu%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getCpu()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `cpuOverprovisioningFactor` to the URL query string
    if (getCpuOverprovisioningFactor() != null) {
      joiner.add(String.format("%scpuOverprovisioningFactor%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getCpuOverprovisioningFactor()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `gpu` to the URL query string
    if (getGpu() != null) {
      // The nested prefix is "gpu" in the flat form and "wc[gpu]" under prefix "wc". The gpu
      // object's own method then adds its keys after that prefix.
      joiner.add(getGpu().toUrlQueryString(prefix + "gpu" + suffix));
    }

    // add `memory` to the URL query string
    if (getMemory() != null) {
      joiner.add(String.format("%smemory%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getMemory()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `memoryOverprovisioningFactor` to the URL query string
    if (getMemoryOverprovisioningFactor() != null) {
      joiner.add(String.format("%smemoryOverprovisioningFactor%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getMemoryOverprovisioningFactor()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `name` to the URL query string
    if (getName() != null) {
      joiner.add(String.format("%sname%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getName()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `runtimeClass` to the URL query string
    if (getRuntimeClass() != null) {
      joiner.add(String.format("%sruntimeClass%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getRuntimeClass()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `storage` to the URL query string
    if (getStorage() != null) {
      joiner.add(String.format("%sstorage%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getStorage()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `usageMultiplier` to the URL query string
    if (getUsageMultiplier() != null) {
      joiner.add(String.format("%susageMultiplier%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getUsageMultiplier()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // Pairs appear in field order, joined by "&", with no leading "?".
    return joiner.toString();
  }
}
