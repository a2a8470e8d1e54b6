package com.dalvifen.dictbox;

public class UserNotesDictionary extends DictionaryBase {

    /** Returns the dictionary title. */
    @Override
    public String getTitle()
    {
        if (title != null) return title;
        return "User Notes";
    }

	@Override
	public String getDictionaryId() {
		return "notedict";
	}
    
    /** Finds and returns the definition for the given word. Only exact matches 
     * are considered. Return null if entry not found. */
    @Override
    public String findDefinition(String word)
    {
    	SavedWord savedWord = WordListStore.getInstance().notes.findWord(word);
    	if (savedWord != null)
    		return savedWord.getNotes();
    	else
    		return null;
    }
  
	@Override
	public String findDefinitionPlain(String word) {
		return findDefinition(word);
	}
}
