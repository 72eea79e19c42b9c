/*
 * Describes an entity type by name, description and entity class, and owns an ordered EntityBill
 * list. The other methods add to this list, renumber it, remove and update bills and search it by
 * feature name and usage type name. A new bill gets an execute order one above the current
 * highest, while sortEntityBills renumbers all bills 1 to n in list order. clone copies the list
 * and every bill, so the copy can be edited on its own.
 */
package com.obvezo.entityanalytics.config;

import com.obvezo.entityanalytics.util.Copyright;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Common\r\n\r\n\u00a9 Copyright Example Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")

public class EntityType implements Cloneable{

    /**
     * Public and mutable; read only by the constructor, so a change affects only later instances.
     */
    public static String defaultEclassCode = "ACTOR";

    public EntityType() {
        this.setEntityClass(defaultEclassCode);
    }

    private String name;
    private String description;
    private String entityClass;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setEntityClass(String entityClass) {
        this.entityClass = entityClass;
    }

    public String getEntityClass() {
        return entityClass;
    }

    /**
     * Starts as an empty list; setEntityBills swaps in the caller's list reference, which every
     * method below then reads and changes.
     */
    private List<EntityBill> entityBills = new ArrayList<EntityBill>();

    public List<EntityBill> getEntityBills() {
        return entityBills;
    }

    public void setEntityBills(List<EntityBill> entityBills) {
        this.entityBills = entityBills;
    }

    public void sortEntityBills() {
        // Example: bills holding orders 5, 2 and 9, in that list order, become 1, 2 and 3.
        int i = 1;
        for (EntityBill bill : this.entityBills) {
            bill.setExecuteOrder(i);
            i++;
        }
    }

    public void addEntityBill(EntityBill eb) {
        // The order is taken before the add, from the highest existing order plus one: orders 1
        // and 4 give 5, and an empty list gives 1.
        eb.setExecuteOrder(getExecOrder());
        this.entityBills.add(eb);
    }

    public void removeEntityBill(EntityBill eb) {
        for (int i = 0; i < this.entityBills.size(); i++) {
            String fName = this.entityBills.get(i).getFeatureName();
            String uName = this.entityBills.get(i).getUsageTypeName();

            // The stored bill's feature name must be non-null or equals throws; a null feature on
            // eb never matches.
            if (fName.equals(eb.getFeatureName())) {
                // A stored bill with a null or empty usage type is removed for any eb with the
                // same feature, whatever eb's usage type; other bills need an equal usage type.
                if (uName == null || uName.length() == 0) {
                    entityBills.remove(i);
                    // Stepping i back keeps the loop on the element that moved into the removed
                    // slot.
                    i--;
                } else if (uName.equals(eb.getUsageTypeName())) {
                    entityBills.remove(i);
                    i--;
                }

            }
        }
    }

    public void removeEntityBills(List<EntityBill> ebs) {
        for (EntityBill eb : ebs) {
            removeEntityBill(eb);
        }
    }

    public void updateEntityBill(EntityBill eb, String oldUsageType) {
        for (int i = 0; i < this.entityBills.size(); i++) {
            EntityBill entBill = this.entityBills.get(i);
            String fName = entBill.getFeatureName();
            String uName = entBill.getUsageTypeName();
            // Same matching as removeEntityBill with oldUsageType in place of eb's usage type; no
            // loop exit, so every matching bill takes eb's usage type.
            if (fName.equals(eb.getFeatureName())
                    && (uName == null || uName.length() == 0 || uName
                            .equals(oldUsageType))) {
                entBill
                        .setUsageTypeName(eb
                                .getUsageTypeName());
            }
        }
    }

    public boolean isExist(EntityBill eb) {
        for (EntityBill entBill : this.entityBills) {
            // Unlike removal, both names must be equal, with no wildcard for an empty usage type;
            // a stored null name throws NullPointerException.
            if (entBill.getFeatureName().equals(
                    eb.getFeatureName())
                    && entBill.getUsageTypeName().equals(
                            eb.getUsageTypeName())) {
                return true;
            }
        }
        return false;
    }

    private int getExecOrder() {
        // Starting at 0 means an empty list, or one with only orders of 0 or below, yields 1.
        int eOrder = 0;
        for (int i = 0; i < this.entityBills.size(); i++) {
            int order = this.entityBills.get(i).getExecuteOrder();
            if (order > eOrder) {
                eOrder = order;
            }
        }
        return eOrder + 1;
    }

    public List<String> getUsageTypeList() {
        List<String> uList = new ArrayList<String>();
        for (int i = 0; i < this.entityBills.size(); i++) {
            EntityBill eb = this.entityBills.get(i);
            String uName = eb.getUsageTypeName();
            // Null and empty usage types are skipped, and the contains check lists each other
            // usage type once, in first-seen order.
            if (uName == null || uName.length() == 0) {
                continue;
            }
            if (!uList.contains(uName)) {
                uList.add(uName);
            }
        }
        return uList;
    }

	@Override
	public EntityType clone() throws CloneNotSupportedException {
		EntityType clonedEntityType = (EntityType) super.clone();
		
		// With assertions off, a null list fails with NullPointerException in the loop below.
		assert this.entityBills != null;
		List<EntityBill> clonedEntityBills = new ArrayList<EntityBill>();
		for (EntityBill entityBill : this.entityBills) {
			EntityBill clonedEntityBill = entityBill.clone();
			clonedEntityBills.add(clonedEntityBill);
		}
		// Swaps out the list reference that super.clone copied, so the copy's bills are separate
		// objects.
		clonedEntityType.setEntityBills(clonedEntityBills);
		
		return clonedEntityType;
	}

}
