/*
 * Menu listing every language code from Language, with the current code checked when it opens.
 * Choosing an entry applies that language through PageController by its display name, unless it is
 * already current or has no display name. finish deactivates the menu.
 */
package unnamed;

public final class LanguageChooser extends MenuScreen implements Finishable
{
    private String[] languages;
    
    public LanguageChooser(Viewport viewport)
    {
    	super(viewport);
    	
    	this.languages = null;
    	
    	// Stays 0 when the current code is not in the list, so the first entry is preselected in
    	// that case.
    	int langIndex = 0;
    	
    	String currentCode = Language.getCurrentLanguageCode();
    	
    	this.languages = Language.getLanguageCodes();
    	
    	for(int i = 0; i < this.languages.length; i++)
    	{
    		if(this.languages[i].equals(currentCode))
    		{
    			langIndex = i;
    		}
    		
    		// Item ids equal array indices, which onItemChosen uses to index languages.
    		super.addItem(this.languages[i], i, false);
    	}

        // preselect the current language
        MenuScreen menu = this;
        if(langIndex >= 0 && langIndex < menu.items.size())
        {
            MenuEntry entry = (MenuEntry) menu.items.elementAt(langIndex);
            menu.selector.setFlag(langIndex, true);
            // Unchecks any earlier selection so only one row shows a check.
            if(menu.current != null)
            {
                menu.current.row.setChecked(false);
            }
            entry.row.setChecked(true);
            menu.current = entry;
        }
    }
    
    public final void onItemChosen(int chosen)
    {
    	if(chosen >= 0 && chosen <= this.languages.length)
    	{
    		String chosenCode = this.languages[chosen];
    		
    		// Choosing the current language returns without applying it again.
    		if(chosenCode.equals(Language.getCurrentLanguageCode()))
    		{
    			return;
    		}
    		
    		String languageName = Language.getLanguageDisplayName(chosenCode);
    		
    		if(languageName != null)
    		{
    			PageController.getInstance().applyLanguage(languageName, true);
    		}
    	}
    }

    public final void finish()
    {
    	this.setActive(false);
    }
}
