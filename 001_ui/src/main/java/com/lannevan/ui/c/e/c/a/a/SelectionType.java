package com.lannevan.ui.c.e.c.a.a;

/**
 * How files are chosen in the file selector: single files, or a group of files by name pattern.
 */
public enum SelectionType {
   SELECTION_FILE("Files"),
   SELECTION_GROUP("File group");

   private final String name;

   SelectionType(String name) {
      this.name = name;
   }

   /** The index of the entry in the selection combo. */
   public int getIndex() {
      return ordinal();
   }

   public String getName() {
      return name;
   }
}
