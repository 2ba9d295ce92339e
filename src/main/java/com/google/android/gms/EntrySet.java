/*
 * Presents the entries of map b as a Set so the usual AbstractSet operations work on them.
 * Membership compares the map's stored value for the entry's key, and adds and removes write
 * straight through to the map. Iteration is handed to h. The set keeps no state of its own, so
 * changes show through both views.
 */
package com.google.android.gms;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

class EntrySet extends AbstractSet {
   private final b map;

   @Override
   public boolean contains(Object object) {
      Map.Entry entry = (Map.Entry)object;
      object = this.map.get(entry.getKey());
      Object value = entry.getValue();
      // Reference equality covers both values being null, so an entry with a null value matches a
      // key that get reports as null.
      return object == value || object != null && object.equals(value);
   }

   @Override
   public boolean add(Object object) {
      Map.Entry entry = (Map.Entry)object;
      if (!this.contains(entry)) {
         // The key is cast to Comparable for b.a, so a non-comparable key throws
         // ClassCastException.
         this.map.a((Comparable)entry.getKey(), entry.getValue());
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean remove(Object object) {
      Map.Entry entry = (Map.Entry)object;
      if (this.contains(entry)) {
         Object key = entry.getKey();
         this.map.remove(key);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public int size() {
      return this.map.size();
   }

   @Override
   public void clear() {
      this.map.clear();
   }

   EntrySet(b map) {
      this.map = map;
   }

   @Override
   public Iterator iterator() {
      return new h(this.map);
   }
}
