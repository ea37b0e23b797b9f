/*
 * Declares creating a Record from its builder, saving and deleting records.
 */
package com.tortelor.mobile.security;

public interface RecordStore {

  Record create(final Record.Builder builder);

  void save(final Record record);
  
  void delete(final Record record);
}
