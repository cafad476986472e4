/*
 * Pairs a script with the global scripts-enabled flag so each list row can render both; both
 * fields are fixed at construction.
 */
package app.scripts;

import lib.core.data.scripts.model.ScriptInfo;

public class ScriptListItem
{
	public final ScriptInfo item;
	public final boolean enabled;
	
	public ScriptListItem(ScriptInfo item, boolean enabled)
	{
		this.item = item;
		this.enabled = enabled;
	}
	
	public ScriptInfo getItem()
	{
		return item;
	}
	
	public boolean getEnabled()
	{
		return enabled;
	}
}
