/*
 * Keeps two lists, the AND filter values and the entry entity DTOs, in a page cache as JSON. Each
 * is stored under preKey plus a fixed suffix, with an in-memory copy held in front of it. Getters
 * read and parse the page cache only while the in-memory copy is null, and setters write to both.
 */
package kd.bos.filter;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntryEntityDto;
import kd.bos.form.IPageCache;

import org.jetbrains.annotations.NotNull;

class FilterContainerCache {
  private IPageCache pageCache;
  private String preKey;
  private List<Map<String, List<Object>>> andFilter;
  private List<EntryEntityDto> entryEntityDtos;

  FilterContainerCache(IPageCache pageCache, String preKey) {
    this.pageCache = pageCache;
    this.preKey = preKey;
  }

  /**
   * Returns null when nothing is stored under the key. Once a value is loaded or set, later calls
   * return that copy and do not read the page cache again.
   */
  List<Map<String, List<Object>>> getAndFilterValues() {
    if (this.andFilter != null) {
      return this.andFilter;
    } else {
      String cacheKey = this.preKey + getFilterValuesKey();
      String andFilterStr = this.pageCache.get(cacheKey);
      if (andFilterStr != null) {
        this.andFilter = SerializationUtils.fromJsonStringToList(andFilterStr, Map.class);
      }

      return this.andFilter;
    }
  }

  @NotNull
  private static String getFilterValuesKey() {
    return "_andFilterValues";
  }

  void setAndFilterValues(List<Map<String, List<Object>>> andFilter) {
    // A null list is stored as an empty JSON array, and the in-memory copy keeps whatever it held
    // before.
    if (andFilter == null) {
      this.pageCache.put(this.preKey + getFilterValuesKey(), "[]");
    } else {
      this.andFilter = andFilter;
      this.pageCache.put(this.preKey + getFilterValuesKey(), SerializationUtils.toJsonString(andFilter));
    }

  }

  List<EntryEntityDto> getEntryEntityDtos() {
    if (this.entryEntityDtos != null) {
      return this.entryEntityDtos;
    } else {
      String cacheKey = this.preKey + getEntityDtosKey();
      String entryEntityDtosJson = this.pageCache.get(cacheKey);
      if (entryEntityDtosJson != null) {
        this.entryEntityDtos = SerializationUtils.fromJsonStringToList(entryEntityDtosJson, EntryEntityDto.class);
      }

      return this.entryEntityDtos;
    }
  }

  @NotNull
  private static String getEntityDtosKey() {
    return "_entryEntityDtos";
  }

  void setEntryEntityDtos(List<EntryEntityDto> entryEntityDtos) {
    // Same rule as the filter values: null writes an empty JSON array and leaves the in-memory
    // copy unchanged.
    if (entryEntityDtos == null) {
      this.pageCache.put(this.preKey + getEntityDtosKey(), "[]");
    } else {
      this.entryEntityDtos = entryEntityDtos;
      this.pageCache.put(this.preKey + getEntityDtosKey(), SerializationUtils.toJsonString(entryEntityDtos));
    }

  }
}
