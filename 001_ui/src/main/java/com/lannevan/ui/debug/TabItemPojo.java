/*
 * Contract for a tab's stored form: id, name and order, plus conversion back into an ItemModel.
 */
package com.lannevan.ui.debug;

public interface TabItemPojo {

    String getId();

    String getName();

    Integer getOrder();

    void setId(String id);

    void setName(String name);

    void setOrder(Integer order);

    <T extends ItemModel> ItemModel toModel();
}
