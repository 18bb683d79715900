package unnamed;

public final class LanguageChooser extends MenuScreen implements Finishable
{
    private String[] languages;
    
    public LanguageChooser(Viewport container)
    {
    	super(container);
    	
    	this.languages = null;
    	
    	int langIndex = 0;
    	
    	String nowCode = Language.getCurrentLanguageCode();
    	
    	this.languages = Language.getLanguageCodes();
    	
    	for(int i = 0; i < this.languages.length; i++)
    	{
    		if(this.languages[i].equals(nowCode))
    		{
    			langIndex = i;
    		}
    		
    		super.addItem(this.languages[i], i, false);
    	}

        // preselect the current language
        MenuScreen menu = this;
        if(langIndex >= 0 && langIndex < menu.items.size())
        {
            MenuEntry entry = (MenuEntry) menu.items.elementAt(langIndex);
            menu.selector.setFlag(langIndex, true);
            if(menu.current != null)
            {
                menu.current.label.setChecked(false);
            }
            entry.label.setChecked(true);
            menu.current = entry;
        }
    }
    
    public final void onItemChosen(int chosen)
    {
    	if(chosen >= 0 && chosen <= this.languages.length)
    	{
    		String nowCode = this.languages[chosen];
    		
    		if(nowCode.equals(Language.getCurrentLanguageCode()))
    		{
    			return;
    		}
    		
    		String nowLanguage = Language.getLanguageDisplayName(nowCode);
    		
    		if(nowLanguage != null)
    		{
    			PageController.getInstance().openPageChecked(nowLanguage, true);
    		}
    	}
    }

    public final void finish()
    {
    	this.setActive(false);
    }
}
