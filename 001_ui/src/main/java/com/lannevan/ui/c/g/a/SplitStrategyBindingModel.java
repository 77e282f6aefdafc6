/*
 * Holds the editable state of a split-strategy dialog as Eclipse data-binding observables tied to
 * one realm. Widgets bind to the observable accessors, while other code reads and writes plain
 * values through the typed getters and setters. The entry-delimiter location is stored as two
 * Boolean observables that setEntryDelimiterLocation keeps opposite. The pattern accessors share
 * the entry-delimiter observable. Disposal is guarded by two flags: disposeModel acts at most once
 * and only while the model is marked disposable, and it then hands clearing and disposal to a
 * private ModelTemplate subclass.
 */
package com.lannevan.ui.c.g.a;

import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.split.SplitStrategy.EntryDelimiterLocation;
import com.lannevan.ui.model.DisposableModel;
import com.lannevan.ui.model.ModelTemplate;
import com.lannevan.ui.labels.RealmUtil;

import java.util.ArrayList;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;

public class SplitStrategyBindingModel implements DisposableModel {
	private final IObservableValue title;
	/**
	 * Two flags for one choice; only atEnd is read back, and setEntryDelimiterLocation always
	 * writes both so that exactly one is TRUE.
	 */
	private final IObservableValue atBeginning;
	private final IObservableValue atEnd;
	
	private final IObservableValue entryDelimiter;
	private final IObservableValue itemDelimiter;
	
	private final IObservableValue strategy;
	private final IObservableValue defaultStrategy;

	private final IObservableValue prefix;
	private final IObservableValue separator;
	private final IObservableValue suffix;
	private final IObservableValue terminator;
	
	private final IObservableList splitResults;
	private final IObservableList sampleEntries;

	private final IObservableValue selectedKey;
	private final IObservableList keys;
	private final IObservableValue locale;
	private final IObservableValue localized;
	private final IObservableValue regex;
	private final IObservableList localeItems;

	private final Realm realm;
	/**
	 * Becomes true only after a disposal has gone through, and is never reset.
	 */
	private boolean disposed;
	/**
	 * Starts true, so a new model can be disposed until setDisposable(false) is called.
	 */
	private boolean disposable = true;
	
	public SplitStrategyBindingModel()
	{
		// Delegates with the realm that RealmUtil.getRealm returns.
		this(RealmUtil.getRealm());
	}
	
	public SplitStrategyBindingModel(Realm realm)
	{
		this.realm = realm;
		// Text values start as empty strings, the location flags as FALSE, and the strategy, key
		// and locale values as null, so the text getters return "" rather than null until
		// something writes them.
		title = new WritableValue(realm, "", String.class);
		
		entryDelimiter = new WritableValue(realm, "", String.class);
		atBeginning = new WritableValue(realm, Boolean.FALSE, Boolean.class);
		atEnd = new WritableValue(realm, Boolean.FALSE, Boolean.class);
				
		itemDelimiter = new WritableValue(realm, "", String.class);
		
		prefix = new WritableValue(realm, "", String.class);
		separator = new WritableValue(realm, "", String.class);
		suffix = new WritableValue(realm, "", String.class);
		terminator = new WritableValue(realm, "", String.class);
		
		sampleEntries = new WritableList(realm, new ArrayList<String>(), String.class);
		
		strategy = new WritableValue(realm, null, SplitStrategy.class);
		defaultStrategy = new WritableValue(realm, null, SplitStrategy.class);
		
		splitResults = new WritableList(new ArrayList<String>(), String.class);

		selectedKey = new WritableValue(realm, null, String.class);
		keys = new WritableList(realm, new ArrayList<String>(), String.class);
		locale = new WritableValue(realm, null, String.class);
		localized = new WritableValue(realm, null, String.class);
		regex = new WritableValue(realm, null, String.class);
		localeItems = new WritableList(realm, new ArrayList<String>(), String.class);
	}
	
	public String getTitle() {
		return (String)title.getValue();
	}
	
	public IObservableValue titleObservable()
	{
		return title;
	}

	public void setTitle(String title) {
		this.title.setValue(title);
	}
	
	public EntryDelimiterLocation getEntryDelimiterLocation()
	{
		// Only atEnd decides: TRUE gives END, while FALSE or null (which onNotify sets) gives
		// BEGINNING, whatever atBeginning holds.
		Boolean isAtEnd = (Boolean)atEnd.getValue();
		if(isAtEnd!=null && isAtEnd.equals(Boolean.TRUE))
		{	
			return EntryDelimiterLocation.END;
		}
		
		return EntryDelimiterLocation.BEGINNING;
	}
	
	public IObservableValue atBeginningObservable()
	{
		return atBeginning;
	}
	
	public IObservableValue atEndObservable()
	{
		return atEnd;
	}
	
	public void setEntryDelimiterLocation(EntryDelimiterLocation value)
	{
		// value must not be null, since equals is called on it; any value other than BEGINNING
		// sets atEnd to TRUE and atBeginning to FALSE.
		if(value.equals(EntryDelimiterLocation.BEGINNING))
		{
			atBeginning.setValue(Boolean.TRUE);
			atEnd.setValue(Boolean.FALSE);
		}
		else
		{
			atBeginning.setValue(Boolean.FALSE);
			atEnd.setValue(Boolean.TRUE);
		}
	}

	public String getEntryDelimiter() {
		return (String)entryDelimiter.getValue();
	}
	
	public IObservableValue entryDelimiterObservable()
	{
		return entryDelimiter;
	}

	public void setEntryDelimiter(String entryDelimiter) {
		this.entryDelimiter.setValue(entryDelimiter);
	}

	public String getItemDelimiter() {
		return (String)itemDelimiter.getValue();
	}

	public IObservableValue itemDelimiterObservable()
	{
		return itemDelimiter;
	}
	
	public void setItemDelimiter(String itemDelimiter) {
		this.itemDelimiter.setValue(itemDelimiter);
	}

	public String getPrefix() {
		return (String)prefix.getValue();
	}
	
	public IObservableValue prefixObservable()
	{
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix.setValue(prefix);
	}

	public String getSuffix() {
		return (String)suffix.getValue();
	}
	
	public IObservableValue suffixObservable()
	{
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix.setValue(suffix);
	}

	public String getSeparator() {
		return (String)separator.getValue();
	}
	
	public IObservableValue separatorObservable()
	{
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator.setValue(separator);	
	}

	public String getTerminator() {
		return (String)terminator.getValue();
	}
	
	public IObservableValue terminatorObservable()
	{
		return terminator;
	}

	public void setTerminator(String terminator) {
		this.terminator.setValue(terminator);
	}

	@SuppressWarnings("unchecked")
	public IObservableList getSampleEntries() {
		// Returns the live observable list itself, so callers add or remove samples in place and
		// bound listeners see each change.
		return sampleEntries;
	}
	
	@SuppressWarnings("unchecked")
	public final IObservableList getSplitResults()
	{
		return splitResults;
	}
	
	public SplitStrategy getStrategy() {
		return (SplitStrategy)strategy.getValue();
	}

	public void setStrategy(SplitStrategy strategy) {
		this.strategy.setValue(strategy);
	}
	
	public SplitStrategy getDefaultStrategy() {
		return (SplitStrategy)defaultStrategy.getValue();
	}

	public void setDefaultStrategy(SplitStrategy strategy) {
		defaultStrategy.setValue(strategy);
	}

	@Override
	public void disposeModel() {
		// Runs at most once: after a disposal, disposed is true and canDispose refuses. While
		// setDisposable(false) is in force nothing happens and disposed stays false, so a later
		// call can still dispose.
		if(canDispose() && isDisposable())
		{
			(new SplitStrategyBindingModelDisposer()).update();
			// Set only after update returns, so if update throws, the model still reports itself
			// as not disposed.
			this.disposed = true;
		}
	}
	
	private boolean canDispose()
	{
		if(isDisposed()){ return false; }
		return true;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public boolean isDisposable() {
		return disposable;
	}

	@Override
	public void setDisposable(boolean disposable) {
		this.disposable = disposable;
	}

	/**
	 * A non-static inner class, so its hooks reach the enclosing model's observable fields
	 * directly.
	 */
	private class SplitStrategyBindingModelDisposer extends ModelTemplate
	{
		@Override
		protected void onNotify() {
			// Text, flag and strategy values become null and the sample and result lists are
			// emptied; selectedKey, keys, locale, localized, regex and localeItems are left as
			// they are and are only disposed in onComplete.
			title.setValue(null);
			atBeginning.setValue(null);
			atEnd.setValue(null);			
			entryDelimiter.setValue(null);
			itemDelimiter.setValue(null);
			
			prefix.setValue(null);
			suffix.setValue(null);
			separator.setValue(null);
			terminator.setValue(null);
			
			strategy.setValue(null);
			defaultStrategy.setValue(null);
			
			sampleEntries.clear();
			splitResults.clear();
		}

		@Override
		protected void onComplete() {
			// Disposes all nineteen observable fields, including the key and locale ones that
			// onNotify leaves untouched.
			title.dispose();
			atBeginning.dispose();
			atEnd.dispose();
			
			entryDelimiter.dispose();
			itemDelimiter.dispose();
			
			prefix.dispose();
			suffix.dispose();
			separator.dispose();
			terminator.dispose();
			
			strategy.dispose();
			defaultStrategy.dispose();
			
			sampleEntries.dispose();
			splitResults.dispose();

			selectedKey.dispose();
			keys.dispose();
			locale.dispose();
			localized.dispose();
			regex.dispose();
			localeItems.dispose();
		}		
	}

	/** The entry delimiter pattern of the line split page. */
	public String getPattern() {
		// Reads the same observable as getEntryDelimiter, so the two accessors always agree.
		return getEntryDelimiter();
	}

	public void setPattern(String pattern) {
		// Writes the entry-delimiter observable, so a value set here shows up in getEntryDelimiter
		// and in widgets bound to entryDelimiterObservable.
		setEntryDelimiter(pattern);
	}

	/** The column chosen as the log-level column. */
	public IObservableValue selectedKeyObservable() {
		return selectedKey;
	}

	public String getSelectedKey() {
		// Returns null until selectedKey is written; the model has no setter for it, so writes go
		// through selectedKeyObservable.
		return (String) selectedKey.getValue();
	}

	/** The column names found in the split preview. */
	public IObservableList keysObservable() {
		return keys;
	}

	/** The locale of the date pattern, as text. */
	public IObservableValue m() {
		return locale;
	}

	public String getLocaleText() {
		// Returns null until setLocale or a binding on m() writes the value.
		return (String) locale.getValue();
	}

	public void setLocale(String value) {
		locale.setValue(value);
	}

	/** The date pattern in the notation of the locale. */
	public IObservableValue o() {
		return localized;
	}

	public String getLocalizedText() {
		// Returns null until setLocalized or a binding on o() writes the value.
		return (String) localized.getValue();
	}

	public void setLocalized(String value) {
		localized.setValue(value);
	}

	/** The regular expression the date pattern translates to. */
	public IObservableValue k() {
		return regex;
	}

	public String getRegexText() {
		// Returns null until setRegex or a binding on k() writes the value.
		return (String) regex.getValue();
	}

	public void setRegex(String value) {
		regex.setValue(value);
	}

	public IObservableList getLocaleItems() {
		return localeItems;
	}

	public Realm getRealm() {
		// Exposes the shared realm so other classes can run work on it, as
		// PreviewEntrySplitUpdater does with asyncExec.
		return realm;
	}

}
