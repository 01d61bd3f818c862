/*
 * Holds one workspace class's resource figures (cpu, memory, storage, gpu, the two
 * overprovisioning factors, usage multiplier) and its id, name, gpu resource name and runtime
 * class, and maps them to and from JSON through Jackson annotations. Each field has a fluent
 * setter that returns the same instance for chaining, plus a bean getter and setter that Jackson
 * uses for writing and reading. equals and hashCode compare all eleven fields. toString and
 * toUrlQueryString visit the fields in the same order as the JSON property order. The no-arg
 * constructor leaves every field null, including those whose getters are marked Nonnull, so
 * callers must set those themselves.
 */
package org.Pelvolin.WorkspaceApiClient.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * Fixes the key order in serialized JSON to the order of this list rather than Jackson's default
 * ordering, so the output has stable, predictable keys.
 */
@JsonPropertyOrder({
  WorkspaceClass.JSON_PROPERTY_CPU,
  WorkspaceClass.JSON_PROPERTY_CPU_OVERPROVISIONING_FACTOR,
  WorkspaceClass.JSON_PROPERTY_GPU,
  WorkspaceClass.JSON_PROPERTY_GPU_RESOURCE_NAME,
  WorkspaceClass.JSON_PROPERTY_ID,
  WorkspaceClass.JSON_PROPERTY_MEMORY,
  WorkspaceClass.JSON_PROPERTY_MEMORY_OVERPROVISIONING_FACTOR,
  WorkspaceClass.JSON_PROPERTY_NAME,
  WorkspaceClass.JSON_PROPERTY_RUNTIME_CLASS,
  WorkspaceClass.JSON_PROPERTY_STORAGE,
  WorkspaceClass.JSON_PROPERTY_USAGE_MULTIPLIER
})
public class WorkspaceClass {
  // Each JSON_PROPERTY constant is the wire key used by the Jackson annotations on that field's
  // getter and setter. toUrlQueryString writes the same names as literals inside its format
  // strings, so renaming a constant changes the JSON key but not the query parameter name.
  public static final String JSON_PROPERTY_CPU = "cpu";
  private Integer cpu;

  public static final String JSON_PROPERTY_CPU_OVERPROVISIONING_FACTOR = "cpuOverprovisioningFactor";
  private Integer cpuOverprovisioningFactor;

  public static final String JSON_PROPERTY_GPU = "gpu";
  private Integer gpu;

  public static final String JSON_PROPERTY_GPU_RESOURCE_NAME = "gpuResourceName";
  private String gpuResourceName;

  public static final String JSON_PROPERTY_ID = "id";
  private String id;

  public static final String JSON_PROPERTY_MEMORY = "memory";
  private Integer memory;

  public static final String JSON_PROPERTY_MEMORY_OVERPROVISIONING_FACTOR = "memoryOverprovisioningFactor";
  private Integer memoryOverprovisioningFactor;

  public static final String JSON_PROPERTY_NAME = "name";
  private String name;

  public static final String JSON_PROPERTY_RUNTIME_CLASS = "runtimeClass";
  private String runtimeClass;

  public static final String JSON_PROPERTY_STORAGE = "storage";
  private Integer storage;

  public static final String JSON_PROPERTY_USAGE_MULTIPLIER = "usageMultiplier";
  private Integer usageMultiplier;

  // Jackson needs this no-arg constructor to create an instance before it calls the annotated
  // setters during deserialization; all fields start as null.
  public WorkspaceClass() {
  }

  // Fluent variant of setCpu that returns this, so calls chain, e.g. new
  // WorkspaceClass().cpu(4).memory(8).storage(30) sets three fields on a single object.
  public WorkspaceClass cpu(Integer cpu) {
    this.cpu = cpu;
    return this;
  }

  /**
   * CPU is the workspace class CPU.
   * @return cpu
  **/
  @javax.annotation.Nonnull
  @JsonProperty(JSON_PROPERTY_CPU)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)

  public Integer getCpu() {
    return cpu;
  }


  // The JsonProperty annotation on the setter is what binds the incoming "cpu" key to this field
  // when JSON is read.
  @JsonProperty(JSON_PROPERTY_CPU)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public void setCpu(Integer cpu) {
    this.cpu = cpu;
  }


  // Like the other fluent setters, this stores the value as given; it does no range or null
  // checks, so any Integer, including null or negative, is accepted.
  public WorkspaceClass cpuOverprovisioningFactor(Integer cpuOverprovisioningFactor) {
    this.cpuOverprovisioningFactor = cpuOverprovisioningFactor;
    return this;
  }

  /**
   * CpuOverprovisioningFactor is the factor for overprovisioning CPU
   * @return cpuOverprovisioningFactor
  **/
  @javax.annotation.Nullable
  @JsonProperty(JSON_PROPERTY_CPU_OVERPROVISIONING_FACTOR)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public Integer getCpuOverprovisioningFactor() {
    // Inclusion here is USE_DEFAULTS, so whether a null value is written defers to the mapper's
    // setting. Under Jackson's default inclusion of ALWAYS it appears as null, and it is left out
    // only if the mapper is configured as NON_NULL.
    return cpuOverprovisioningFactor;
  }


  @JsonProperty(JSON_PROPERTY_CPU_OVERPROVISIONING_FACTOR)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setCpuOverprovisioningFactor(Integer cpuOverprovisioningFactor) {
    this.cpuOverprovisioningFactor = cpuOverprovisioningFactor;
  }


  public WorkspaceClass gpu(Integer gpu) {
    this.gpu = gpu;
    return this;
  }

  /**
   * GPU is the workspace class GPU.
   * @return gpu
  **/
  @javax.annotation.Nullable
  @JsonProperty(JSON_PROPERTY_GPU)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public Integer getGpu() {
    // Nullable, like the cpu overprovisioning factor: a class without a GPU can leave this unset,
    // and toUrlQueryString then skips the parameter.
    return gpu;
  }


  @JsonProperty(JSON_PROPERTY_GPU)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setGpu(Integer gpu) {
    this.gpu = gpu;
  }


  public WorkspaceClass gpuResourceName(String gpuResourceName) {
    this.gpuResourceName = gpuResourceName;
    return this;
  }

  /**
   * GpuResourceName is the name of the gpu resource.
   * @return gpuResourceName
  **/
  @javax.annotation.Nullable
  @JsonProperty(JSON_PROPERTY_GPU_RESOURCE_NAME)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getGpuResourceName() {
    return gpuResourceName;
  }


  @JsonProperty(JSON_PROPERTY_GPU_RESOURCE_NAME)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setGpuResourceName(String gpuResourceName) {
    this.gpuResourceName = gpuResourceName;
  }


  public WorkspaceClass id(String id) {
    this.id = id;
    return this;
  }

  /**
   * ID is the workspace class ID.
   * @return id
  **/
  @javax.annotation.Nonnull
  @JsonProperty(JSON_PROPERTY_ID)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)

  public String getId() {
    // Marked Nonnull and ALWAYS: the "id" key is written on every serialization, as an explicit
    // JSON null if the field was never set, since the annotation itself enforces nothing.
    return id;
  }


  @JsonProperty(JSON_PROPERTY_ID)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public void setId(String id) {
    this.id = id;
  }


  public WorkspaceClass memory(Integer memory) {
    this.memory = memory;
    return this;
  }

  /**
   * Memory is the workspace class memory.
   * @return memory
  **/
  @javax.annotation.Nonnull
  @JsonProperty(JSON_PROPERTY_MEMORY)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)

  public Integer getMemory() {
    // Returns the boxed value unchanged; unboxing it into an int when it was never set throws
    // NullPointerException.
    return memory;
  }


  @JsonProperty(JSON_PROPERTY_MEMORY)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public void setMemory(Integer memory) {
    this.memory = memory;
  }


  public WorkspaceClass memoryOverprovisioningFactor(Integer memoryOverprovisioningFactor) {
    this.memoryOverprovisioningFactor = memoryOverprovisioningFactor;
    return this;
  }

  /**
   * MemoryOverprovisioningFactor is the factor for overprovisioning memory
   * @return memoryOverprovisioningFactor
  **/
  @javax.annotation.Nullable
  @JsonProperty(JSON_PROPERTY_MEMORY_OVERPROVISIONING_FACTOR)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public Integer getMemoryOverprovisioningFactor() {
    return memoryOverprovisioningFactor;
  }


  @JsonProperty(JSON_PROPERTY_MEMORY_OVERPROVISIONING_FACTOR)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setMemoryOverprovisioningFactor(Integer memoryOverprovisioningFactor) {
    this.memoryOverprovisioningFactor = memoryOverprovisioningFactor;
  }


  public WorkspaceClass name(String name) {
    this.name = name;
    return this;
  }

  /**
   * Name is the workspace class Name.
   * @return name
  **/
  @javax.annotation.Nonnull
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


  public WorkspaceClass runtimeClass(String runtimeClass) {
    this.runtimeClass = runtimeClass;
    return this;
  }

  /**
   * RuntimeClass is the workspace class RuntimeClass.
   * @return runtimeClass
  **/
  @javax.annotation.Nullable
  @JsonProperty(JSON_PROPERTY_RUNTIME_CLASS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)

  public String getRuntimeClass() {
    // Nullable string passed through as-is; no trimming or validation happens in this class.
    return runtimeClass;
  }


  @JsonProperty(JSON_PROPERTY_RUNTIME_CLASS)
  @JsonInclude(value = JsonInclude.Include.USE_DEFAULTS)
  public void setRuntimeClass(String runtimeClass) {
    this.runtimeClass = runtimeClass;
  }


  public WorkspaceClass storage(Integer storage) {
    this.storage = storage;
    return this;
  }

  /**
   * Storage is the workspace class Storage.
   * @return storage
  **/
  @javax.annotation.Nonnull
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


  public WorkspaceClass usageMultiplier(Integer usageMultiplier) {
    this.usageMultiplier = usageMultiplier;
    return this;
  }

  /**
   * Indicates the usage multiplier for the workspace class
   * @return usageMultiplier
  **/
  @javax.annotation.Nonnull
  @JsonProperty(JSON_PROPERTY_USAGE_MULTIPLIER)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)

  public Integer getUsageMultiplier() {
    // Like cpu, memory, storage, id and name, this is written under ALWAYS inclusion, so it
    // appears in serialized JSON even when null.
    return usageMultiplier;
  }


  @JsonProperty(JSON_PROPERTY_USAGE_MULTIPLIER)
  @JsonInclude(value = JsonInclude.Include.ALWAYS)
  public void setUsageMultiplier(Integer usageMultiplier) {
    this.usageMultiplier = usageMultiplier;
  }


  // Equality is value-based across all eleven fields, with Objects.equals treating two nulls as
  // equal. So two fresh instances are equal, and instances that differ in any one field, such as
  // gpu 1 versus null, are not.
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance is never equal to
    // a WorkspaceClass, even with identical fields, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WorkspaceClass workspaceClass = (WorkspaceClass) o;
    return Objects.equals(this.cpu, workspaceClass.cpu) &&
        Objects.equals(this.cpuOverprovisioningFactor, workspaceClass.cpuOverprovisioningFactor) &&
        Objects.equals(this.gpu, workspaceClass.gpu) &&
        Objects.equals(this.gpuResourceName, workspaceClass.gpuResourceName) &&
        Objects.equals(this.id, workspaceClass.id) &&
        Objects.equals(this.memory, workspaceClass.memory) &&
        Objects.equals(this.memoryOverprovisioningFactor, workspaceClass.memoryOverprovisioningFactor) &&
        Objects.equals(this.name, workspaceClass.name) &&
        Objects.equals(this.runtimeClass, workspaceClass.runtimeClass) &&
        Objects.equals(this.storage, workspaceClass.storage) &&
        Objects.equals(this.usageMultiplier, workspaceClass.usageMultiplier);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal objects share a hash code. Because the
    // fields are mutable, changing one after the object is placed in a HashSet or HashMap key
    // changes its hash and strands the entry.
    return Objects.hash(cpu, cpuOverprovisioningFactor, gpu, gpuResourceName, id, memory, memoryOverprovisioningFactor, name, runtimeClass, storage, usageMultiplier);
  }


  @Override
  public String toString() {
    // Builds a multi-line debug view with one "    field: value" line per field, in JSON property
    // order, and prints unset fields as the word null.
    StringBuilder sb = new StringBuilder();
    sb.append("class WorkspaceClass {\n");
    sb.append("    cpu: ").append(toIndentedString(cpu)).append("\n");
    sb.append("    cpuOverprovisioningFactor: ").append(toIndentedString(cpuOverprovisioningFactor)).append("\n");
    sb.append("    gpu: ").append(toIndentedString(gpu)).append("\n");
    sb.append("    gpuResourceName: ").append(toIndentedString(gpuResourceName)).append("\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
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
    // A null value becomes the literal text "null" instead of throwing on o.toString().
    if (o == null) {
      return "null";
    }
    // Indents each continuation line so a nested value stays aligned under its field. For example,
    // a name of "a\nb" is rendered as "a\n    b"; integer fields never contain a newline and are
    // unaffected.
    return o.toString().replace("\n", "\n    ");
  }


  // Delegates with a null prefix, which selects plain form-style parameters, e.g.
  // cpu=4&name=small.
  public String toUrlQueryString() {
    return toUrlQueryString(null);
  }

  public String toUrlQueryString(String prefix) {
    String suffix = "";
    String containerSuffix = "";
    String containerPrefix = "";
    // A null prefix gives bare keys. A non-null prefix wraps each key in brackets: with prefix
    // "wc", cpu 4 becomes wc[cpu]=4. The prefix and brackets are inserted without URL encoding;
    // only values are encoded.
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

    // The parameters are joined with "&". If every field is null, nothing is added and the method
    // returns an empty string, not null.
    StringJoiner joiner = new StringJoiner("&");

    // add `cpu` to the URL query string
    if (getCpu() != null) {
      // Null fields are skipped rather than sent as empty values. Values pass through
      // String.valueOf and then URLEncoder; digits and a leading "-" pass through unchanged, so
      // cpu -2 yields cpu=-2.
      joiner.add(String.format("%scpu%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getCpu()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `cpuOverprovisioningFactor` to the URL query string
    if (getCpuOverprovisioningFactor() != null) {
      joiner.add(String.format("%scpuOverprovisioningFactor%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getCpuOverprovisioningFactor()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `gpu` to the URL query string
    if (getGpu() != null) {
      joiner.add(String.format("%sgpu%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getGpu()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `gpuResourceName` to the URL query string
    if (getGpuResourceName() != null) {
      joiner.add(String.format("%sgpuResourceName%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getGpuResourceName()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
    }

    // add `id` to the URL query string
    if (getId() != null) {
      joiner.add(String.format("%sid%s=%s", prefix, suffix, URLEncoder.encode(String.valueOf(getId()), StandardCharsets.UTF_8).replaceAll("\\+", "%20")));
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
      // URLEncoder turns a space into "+", and the replaceAll then rewrites it to %20. For
      // example, name "GPU small" yields name=GPU%20small. A literal "+" in the value was already
      // encoded as %2B, so the replacement does not alter it.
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

    // The parameters appear in field declaration order, the same order used for JSON keys and
    // toString, so equal objects produce identical query strings.
    return joiner.toString();
  }
}
