/*
 * Wraps an ItemCategory with a count so it can serve as a pick-list item and a counted item. Id,
 * display name and getIsSelected are read from the wrapped category, and getName returns the
 * display name. ExpertiseComparer orders wrappers by count.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.PickListItemInterface;
import com.obdemex.main.Model.Responses.ItemCategory;
import com.obdemex.main.Model.Responses.SimpleCountedItemInterface;

import java.util.Comparator;

public class ItemCategoryWrapper implements PickListItemInterface, SimpleCountedItemInterface
{
	private static final long serialVersionUID = 943737552066519664L;
	/**
	 * Must be set before getId, getDisplayName, getIsSelected or getName is called, because each
	 * of them dereferences it.
	 */
	public ItemCategory category;
	public int count;
	
	@Override
	public int getId()
	{
		return category.getId();
	}
	@Override
	public String getDisplayName() 
	{
		return category.getDisplayName();
	}
	@Override
	public boolean getIsSelected() 
	{
		return category.getIsSelected();
	}
	@Override
	public String getName() 
	{
		return getDisplayName();
	}
	@Override
	public int getCount() 
	{
		return count;
	}
	@Override
	public void setSelected(boolean selected) {		
	}
	@Override
	public boolean isSelected() {
		return false;
	}
    public static class ExpertiseComparer implements Comparator<ItemCategoryWrapper> {

        // Higher counts first, ties broken by category name
        @Override
        public int compare(ItemCategoryWrapper lhs, ItemCategoryWrapper rhs) {
            // For counts 5 and 3 this returns -1, which puts lhs first. Equal counts fall through
            // to a name comparison, which throws if lhs's name is null.
            if(rhs.count!=lhs.count)
                return lhs.count < rhs.count ? 1:  -1 ;
            else
            {
                return lhs.category.categoryName.compareTo(rhs.category.categoryName);
            }
        }
    }
}
