package app.scripts;

import lib.core.script.store.model.Script;

/**
 * Row model pairing a script with the global script switch state.
 */
public class ScriptListItem
{
	public final Script item;
	public final boolean enabled;
	
	public ScriptListItem(Script item, boolean enabled)
	{
		this.item = item;
		this.enabled = enabled;
	}
	
	public Script getItem()
	{
		return item;
	}
	
	public boolean getEnabled()
	{
		return enabled;
	}
}
