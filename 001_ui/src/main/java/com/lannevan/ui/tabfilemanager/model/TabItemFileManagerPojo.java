/*
 * XML form of a file manager tab, bound by JAXB as a tabFileManager element whose id, name and
 * order attributes are read straight from the fields. toModel rebuilds a TabItemFileManager from
 * the same three values that TabItemFileManager.toPojo3 writes. equals and hashCode compare
 * exactly those values.
 */
package com.lannevan.ui.tabfilemanager.model;

import com.lannevan.ui.debug.TabItemPojo;

import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

@XmlRootElement(name = "tabFileManager")
@XmlAccessorType(XmlAccessType.FIELD)
public class TabItemFileManagerPojo
   implements TabItemPojo {

   private static final String DEFAULT_NAME = "".intern();

   /**
    * Each new instance gets a fresh random id, so two freshly built pojos differ until setId or
    * unmarshalling replaces it.
    */
   @XmlAttribute(name = "id")
   private String              id           = UUID.randomUUID().toString();

   @XmlAttribute(name = "name")
   private String              name         = DEFAULT_NAME;

   @XmlAttribute(name = "order")
   private Integer             order        = 0;

   @Override
   public String getId() {
      return this.id;
   }

   @Override
   public void setId(final String id) {
      this.id = id;
   }

   @Override
   public String getName() {
      return this.name;
   }

   @Override
   public void setName(final String name) {
      this.name = name;
   }

   @Override
   public Integer getOrder() {
      return this.order;
   }

   @Override
   public void setOrder(final Integer order) {
      this.order = order;
   }

   @Override
   public boolean equals(final Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      final TabItemFileManagerPojo other = (TabItemFileManagerPojo) obj;
      // StringUtils.equals counts two nulls as equal, so a null id or name matches only another
      // null.
      if (!StringUtils.equals(this.id, other.id) || !StringUtils.equals(this.name, other.name)) {
         return false;
      }
      // Order is compared null-safely the same way: both null is a match, and one null is not.
      if (this.order == null) {
         if (other.order != null) {
            return false;
         }
      } else if (!this.order.equals(other.order)) {
         return false;
      }
      return true;
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Null fields add 0, so with every field null the result is 31*(31*(31*1+0)+0)+0 = 29791.
      // Equal pojos give equal hashes because the same three fields are used.
      result = prime * result + (this.id == null ? 0 : this.id.hashCode());
      result = prime * result + (this.name == null ? 0 : this.name.hashCode());
      result = prime * result + (this.order == null ? 0 : this.order.hashCode());
      return result;
   }

   @Override
   public TabItemFileManager toModel() {
      final TabItemFileManager source = new TabItemFileManager();
      source.setId(this.getId());
      source.setName(this.getName());
      source.setOrder(this.getOrder());
      return source;
   }

}
