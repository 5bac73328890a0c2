package com.obdemex.main.Model.Responses.APIResponses;

//An inline item or a named segment header
public class ItemSection extends InlineItem
{
	private static final long serialVersionUID = 1612259915214963936L;
	
	public boolean isSegment = false;
	public String segmentName;
	
	/**
	 * The default form is an inline item, and segmentName stays null.
	 */
	public ItemSection() { }

    /**
     * In the header form, inherited InlineItem fields keep their defaults.
     */
    public ItemSection(String name)
    {
        super();
        isSegment = true;
        segmentName = name;
    }
}
