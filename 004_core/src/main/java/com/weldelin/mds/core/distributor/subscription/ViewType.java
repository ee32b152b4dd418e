/*
 * Defines the Watch and Position view kinds with integer codes 0 and 1.
 */
package com.weldelin.mds.core.distributor.subscription;

public enum ViewType
{
	Watch(0), Position(1);
	
	int viewType = 0;
	
	private ViewType(int viewtype)
	{
        this.viewType = viewtype;
	}
	
	public int getView()
	{
		return viewType;
	}
	
	public String getViewType()
	{
		// Maps the code back to its name, and falls back to the empty string for any other code.
		String view = "";
		switch (this.getView())
		{
		case 0:
			view = "Watch";
			break;
		case 1:
			view = "Position";
			break;
		}
		return view;
	}
}
