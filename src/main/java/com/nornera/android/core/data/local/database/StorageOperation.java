/*
 * Describes one storage operation for listeners: its type code, the storage name and version, and
 * the database size and row count before and after. Instances come from the nested Builder, whose
 * setters fill its fields in any order. build then checks the fields before the copying
 * constructor runs. equals and hashCode both cover all seven fields.
 */
package com.nornera.android.core.data.local.database;

import com.nornera.android.core.util.Validator;

public class StorageOperation {

  /**
   * Operation type codes stored in the operation field; TRIM_ERROR marks a trim that threw.
   */
  public final static int INSERT = 1;
  public final static int TRIM = 2;
  public final static int DUMP = 3;
  public final static int CLEAN = 4;
  public final static int TRIM_ERROR = 5;
  private int operation;
  private String storageName;
  private int storageVersion;
  private long sizeBefore;
  private long sizeAfter;
  private long entriesBefore;
  private long entriesAfter;

  /**
   * -1 marks a value never measured. operation stays 0 and storageName stays null, and none of the
   * constants uses 0.
   */
  public StorageOperation() {
    // Default values
    storageVersion = -1;
    sizeBefore = -1;
    sizeAfter = -1;
    entriesBefore = -1;
    entriesAfter = -1;
  }

  public StorageOperation(StorageOperation.Builder builder) {
    operation = builder.operation;
    storageName = builder.storageName;
    storageVersion = builder.storageVersion;
    sizeBefore = builder.sizeBefore;
    sizeAfter = builder.sizeAfter;
    entriesBefore = builder.entriesBefore;
    entriesAfter = builder.entriesAfter;
  }

  public int getOperation() {
    return operation;
  }

  public String getStorageName() {
    return storageName;
  }

  public int getStorageVersion() {
    return storageVersion;
  }

  public long getSizeBefore() {
    return sizeBefore;
  }

  public long getSizeAfter() {
    return sizeAfter;
  }

  public long getEntriesBefore() {
    return entriesBefore;
  }

  public long getEntriesAfter() {
    return entriesAfter;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    StorageOperation that = (StorageOperation) o;

    // operation is compared here, as it is also included in hashCode.
    if (operation != that.operation) {
      return false;
    }
    if (storageName != null ? !storageName.equals(that.storageName) : that.storageName != null) {
      return false;
    }
    if (storageVersion != that.storageVersion) {
      return false;
    }
    if (sizeBefore != that.sizeBefore) {
      return false;
    }
    if (sizeAfter != that.sizeAfter) {
      return false;
    }
    if (entriesBefore != that.entriesBefore) {
      return false;
    }
    if (entriesAfter != that.entriesAfter) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Starting from the name's hash, each field is mixed in with multiplier 31. Objects that are
    // equal under equals, which compares the same seven fields, therefore get equal hashes.
    int result = storageName != null ? storageName.hashCode() : 0;
    result = 31 * result + operation;
    result = 31 * result + storageVersion;
    // Each long is folded into an int by XOR of its high and low halves. For -1 the XOR gives
    // 0xFFFFFFFF00000000, whose low 32 bits are 0.
    result = 31 * result + (int) (sizeBefore ^ (sizeBefore >>> 32));
    result = 31 * result + (int) (sizeAfter ^ (sizeAfter >>> 32));
    result = 31 * result + (int) (entriesBefore ^ (entriesBefore >>> 32));
    result = 31 * result + (int) (entriesAfter ^ (entriesAfter >>> 32));
    return result;
  }

  public static class Builder {

    /**
     * Fields start at the Java defaults of 0 and null, not at the -1 values of the no-argument
     * constructor.
     */
    private int operation;
    private String storageName;
    private int storageVersion;
    private long sizeBefore;
    private long sizeAfter;
    private long entriesBefore;
    private long entriesAfter;

    public StorageOperation.Builder setOperation(int operation) {
      this.operation = operation;
      return this;
    }

    public StorageOperation.Builder setStorageName(String storageName) {
      this.storageName = storageName;
      return this;
    }

    public StorageOperation.Builder setStorageVersion(int storageVersion) {
      this.storageVersion = storageVersion;
      return this;
    }

    public StorageOperation.Builder setSizeBefore(long sizeBefore) {
      this.sizeBefore = sizeBefore;
      return this;
    }

    public StorageOperation.Builder setSizeAfter(long sizeAfter) {
      this.sizeAfter = sizeAfter;
      return this;
    }

    public StorageOperation.Builder setEntriesBefore(long entriesBefore) {
      this.entriesBefore = entriesBefore;
      return this;
    }

    public StorageOperation.Builder setEntriesAfter(long entriesAfter) {
      this.entriesAfter = entriesAfter;
      return this;
    }

    public StorageOperation build() {
      // A null storage name or any negative number, such as -1, fails validation here, so a
      // builder whose name was never set cannot be built. The name check's message reads Context.
      Validator.notNull(storageName, "Context");
      Validator.isNotNegative(storageVersion, "Storage version");
      Validator.isNotNegative(sizeBefore, "Size before");
      Validator.isNotNegative(sizeAfter, "Size after");
      Validator.isNotNegative(entriesBefore, "Entries before");
      Validator.isNotNegative(entriesAfter, "Entries after");

      return new StorageOperation(this);
    }

  }

}
