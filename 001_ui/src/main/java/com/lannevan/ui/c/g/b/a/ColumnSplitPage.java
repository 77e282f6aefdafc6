/*
 * Builds a wizard page that splits column content by a delimiter and shows a preview of the
 * result. createContent lays out a source preview, an options group, a column-key combo and a
 * result preview, and then bindModel wires the delimiter field and the combo into the wizard
 * model. The options group has three radio buttons, a delimiter field, and detection and proposal
 * buttons. When the model's delimiter changes, refreshPreview builds a SplitStrategy through
 * applyStrategy and passes it to the PreviewEntrySplitUpdater, which populate must create first.
 * Each new result preview refills the combo's key list, and a change of the selected key
 * re-applies the strategy.
 */
package com.lannevan.ui.c.g.b.a;

import com.lannevan.core.api.entries.ContentEntry;
import com.lannevan.core.api.entry.visitor.EntrySplitCollector;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.sources.ContentSource;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.core.kernel.conversion.format.ConversionHelper;
import com.lannevan.core.kernel.detection.delimiter.DelimiterFinder;
import com.lannevan.ui.autocomplete.TextAutocomplete;
import com.lannevan.ui.autocomplete.StringProposalDelegate;
import com.lannevan.ui.c.g.b.ConversionInfoComposite;
import com.lannevan.ui.c.g.b.PassThroughHandler;
import com.lannevan.ui.c.g.b.PreviewEntrySplitUpdater;
import com.lannevan.ui.c.g.b.PreviewResultComposite;
import com.lannevan.ui.listeners.ValueListener;
import com.lannevan.ui.b.n.a.ValidatableText;
import com.lannevan.ui.common.validation.ValidationState;
import com.lannevan.ui.popup.ClearableText;
import com.lannevan.ui.popup.Popup;
import com.lannevan.ui.popup.TooltipLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class ColumnSplitPage extends SplitStrategyPage
{
	/**
	 * Its item list is bound to the model's key list and its text to the model's selected key,
	 * both in rebindCombo.
	 */
	private ComboViewer delimiterCombo;
	private PreviewResultComposite sourcePreview;
	private PreviewResultComposite resultPreview;
	/**
	 * Together with comboBinding, this is replaced on every rebindCombo call. A null value means
	 * the combo has never been bound.
	 */
	private Binding listBinding;
	private DataBindingContext bindingContext;
	private Binding comboBinding;
	ValidatableText filterText;
	Button regexButton;
	Button patternButton;
	Button noDelimiterButton;
	Button proposalsButton;
	/**
	 * Serves as the page validator and holds the message from a failed strategy build in
	 * applyStrategy.
	 */
	private ValidationState splitState;
	/**
	 * Set only by populate. runDetection and applySplit dereference it, so populate must run
	 * before either of them.
	 */
	private PreviewEntrySplitUpdater splitUpdater;
	Button detectButton;
	/**
	 * The listener instances are kept in fields so that dispose can remove exactly the ones
	 * bindModel registered.
	 */
	private IValueChangeListener inputChangeListener;
	private IValueChangeListener strategyChangeListener;
	private ValueListener<Map<DataPath, Set<String>>> matchListener;
	/**
	 * Ключ для раскодирования словаря сообщений
	 */
	private static final int[] labelsKey = { 16, 107, 10, 54, 50 };
	/**
	 * Словарь сообщений
	 */
	private static final String[] labels = new String[]
	{
		decode("", labelsKey), //0
		decode("", labelsKey), //1
		decode("", labelsKey), //2
		decode("", labelsKey), //3
		decode("", labelsKey), //4
		decode("", labelsKey), //5
		decode("", labelsKey), //6
		decode("", labelsKey), //7
		decode("", labelsKey), //8
		decode("", labelsKey), //9
		decode("", labelsKey), //10
		decode("", labelsKey), //11
		decode("", labelsKey), //12
		decode("", labelsKey), //13
	};
	/**
	 * Раскодирует строку, каждый символ которой сложен по XOR с циклически повторяемым ключом
	 * @param encoded закодированная строка
	 * @param key ключ
	 * @return раскодированная строка
	 */
	private static String decode(String encoded, int... key)
	{
		// Each char is XORed with the key element at index i modulo the key length. For example,
		// index 6 with the five-element labelsKey uses key[1] = 107. A zero-length key with
		// non-empty input throws ArithmeticException from i % 0.
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ key[i % key.length]);
		// The result is interned, so equal decoded strings share one instance.
		return new String(chars).intern();
	}
	/**
	 * Создает новую страницу мастера
	 * @param pageName имя страницы
	 */
	public ColumnSplitPage(String pageName)
	{
		super(pageName);
		setTitle(pageName);
	}
	@Override
	public Composite createContent(Composite parent)
	{
		final var composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(composite);
		// splitState must exist before the groups are built and before any applyStrategy call.
		// bindModel comes last because it dereferences filterText and resultPreview.
		splitState = new ValidationState();
		setValidator(splitState);
		createSourceGroup(composite);
		createOptionsGroup(composite);
		createResultGroup(composite);
		bindModel();
		return composite;
	}
	@Override
	public void dispose()
	{
		// Assumes that createContent has run, because these fields are used without null checks.
		splitState.deleteObservers();
		resultPreview.removeResultListener(matchListener);
		getSplitWizard().getModel().itemDelimiterObservable().removeValueChangeListener(inputChangeListener);
		getSplitWizard().getModel().selectedKeyObservable().removeValueChangeListener(strategyChangeListener);
		super.dispose();
	}
	/**
	 * Установит отслеживание изменений модели
	 */
	private void bindModel()
	{
		bindingContext = new DataBindingContext();
		// Из поля ввода в модель
		final var filterValue = SWTObservables.observeDelayedValue(1500, SWTObservables.observeText(filterText.getControl(), SWT.Modify));
		// With null update strategies, both directions use the default strategies. Calls to
		// setItemDelimiter elsewhere, such as in detection or the clear icon, therefore also
		// rewrite the field.
		bindingContext.bindValue(filterValue, getSplitWizard().getModel().itemDelimiterObservable(), null, null);
		// Перестраиваем разбиение при изменении значения
		inputChangeListener = e -> refreshPreview();
		getSplitWizard().getModel().itemDelimiterObservable().addValueChangeListener(inputChangeListener);
		// Устанавливаем стратегию разделения на столбцы по изменению поля
		strategyChangeListener = e -> applyStrategy();
		getSplitWizard().getModel().selectedKeyObservable().addValueChangeListener(strategyChangeListener);
		// Слушатель изменяет список доступных ключей в комбобоксе
		matchListener = e -> rebindCombo();
		resultPreview.addResultListener(matchListener);
	}
	/**
	 * Установит значение выбранной группы
	 */
	private void updateDelimiterSelection()
	{
		// Regex is tested before pattern, so a strategy reporting both selects regex. A null
		// strategy, or one with neither flag set, selects the no-delimiter button.
		final SplitStrategy strategy = getBindingModel().getStrategy();
		if (strategy != null)
		{
			if (strategy.isColumnDelimiterRegex())
			{
				regexButton.setSelection(true);
				patternButton.setSelection(false);
				noDelimiterButton.setSelection(false);
				updateEnabledState();
				return;
			}
			if (strategy.isColumnDelimiterPattern())
			{
				regexButton.setSelection(false);
				patternButton.setSelection(true);
				noDelimiterButton.setSelection(false);
				updateEnabledState();
				return;
			}
			regexButton.setSelection(false);
			patternButton.setSelection(false);
			noDelimiterButton.setSelection(true);
		}
		else
		{
			regexButton.setSelection(false);
			patternButton.setSelection(false);
			noDelimiterButton.setSelection(true);
		}
		updateEnabledState();
	}
	/**
	 * Создает группу с исходными данными, которые применяются к разделителям
	 * @param container контейнер для группы
	 */
	private void createSourceGroup(Composite container)
	{
		final Group sourceGroup = createGroup(container, labels[0]);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sourceGroup);
		sourcePreview = new PreviewResultComposite(sourceGroup, true, false);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 180).applyTo(sourcePreview);
	}
	/**
	 * Создает группу с параметрами разделения
	 * @param container контейнер для группы
	 */
	private void createOptionsGroup(Composite container)
	{
		final Group optionsGroup = createGroup(container, labels[8]);
		GridLayoutFactory.swtDefaults().numColumns(4).margins(15, 10).spacing(5, 10).applyTo(optionsGroup);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(optionsGroup);
		// Расставим кнопки
		createDelimiterButtons(optionsGroup);
		// Создаем комбобокс выбора полученных ключей (названия столбцов)
		createDelimiterCombo(optionsGroup);
	}
	/**
	 * Создает кнопки выбора типа разбивки
	 * @param group родительская группа
	 */
	private void createDelimiterButtons(Group group)
	{
		patternButton = new Button(group, SWT.RADIO);
		patternButton.setText(labels[1]);
		regexButton = new Button(group, SWT.RADIO);
		regexButton.setText(labels[3]);
		noDelimiterButton = new Button(group, SWT.RADIO);
		noDelimiterButton.setText(labels[2]);
		// The 4-column options layout puts the three radios and the hint on one row. The text row
		// below spans all 4 columns.
		final TooltipLabel hintLabel = new TooltipLabel(group);
		hintLabel.setText(getHintText());
		final Composite textSub = new Composite(group, SWT.NULL);
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(textSub);
		GridDataFactory.fillDefaults().span(4, 1).grab(true, false).applyTo(textSub);
		// Создаем поле фильтра
		final ClearableText controlText = new ClearableText(textSub, SWT.SINGLE | SWT.BORDER)
		{
			@Override
			protected void onIconClicked()
			{
				// Clears the model delimiter before the base action runs. Through the binding,
				// this can trigger inputChangeListener and a preview refresh.
				getBindingModel().setItemDelimiter("");
				super.onIconClicked();
			}
		};
		filterText = new ValidatableText(controlText.getTextField(), new PassThroughHandler());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(filterText.getControl());
		// Кнопка обнаружения разделителя
		detectButton = new Button(textSub, SWT.PUSH);
		detectButton.setText(labels[7]);
		detectButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				runDetection();
			}
		});
		// Наполняем список правил разделения
		List<String> primitives = new ArrayList<>();
		// A sorted copy of the ConversionHelper names. The proposal popup and the autocomplete
		// share it.
		for (String item : ConversionHelper.getNames())
			primitives.add(item);
		Collections.sort(primitives);
		// Кнопка отображения меню подсказок
		proposalsButton = new Button(textSub, SWT.PUSH);
		proposalsButton.setText(labels[4]);
		proposalsButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				new Popup(proposalsButton, true)
				{
					@Override
					protected void fillDialogArea(Composite parent)
					{
						new ConversionInfoComposite(parent, primitives)
						{
							@Override
							protected void onLabelClicked(String result)
							{
								final var currentText = filterText.getText();
								// Adds a space only when text already exists. For example, "" plus
								// "x" gives "x", and "a" plus "x" gives "a x".
								final var separator = currentText.length() > 0 ? " " : "";
								filterText.setText(currentText + separator + result);
							}
						};
					}
					// Both overrides suppress the popup's button bar. createButtonBar returns the
					// parent instead of adding a bar.
					@Override
					protected void createButtonsForButtonBar(Composite parent)
					{}
					@Override
					protected Control createButtonBar(Composite parent)
					{
						return parent;
					}
				}.open();
			}
		});
		// If the key stroke fails to parse, autocompleteKey stays null and is passed as null to
		// TextAutocomplete.
		KeyStroke autocompleteKey = null;
		try
		{
			autocompleteKey = KeyStroke.getInstance(labels[5]);
		}
		catch (ParseException e)
		{}
		new TextAutocomplete(primitives, new StringProposalDelegate()
		{
			private final String separator = decode("", 126, 16, 69, 124, 4);
			@Override
			public String getLabel(String variant)
			{
				// Each proposal label is the variant's base label followed by the separator and
				// the pattern ConversionHelper reports for that variant.
				return super.getLabel(variant) + separator + ConversionHelper.getPattern(variant);
			}
		}, null, filterText.getControl(), new String[] { " ", labels[6] }, autocompleteKey);
		final SelectionAdapter selectionHandler = new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// SWT sends selection events to both the newly selected and the deselected radio.
				// Only the selected one proceeds, so one switch causes one refresh.
				if (((Button) e.getSource()).getSelection() == true)
				{
					setErrorMessage(null);
					refreshPreview();
					// Обновляем состояние контролов
					updateEnabledState();
				}
			}
		};
		patternButton.addSelectionListener(selectionHandler);
		regexButton.addSelectionListener(selectionHandler);
		noDelimiterButton.addSelectionListener(selectionHandler);
	}
	/**
	 * Попытка найти подходящие разделители указанных столбцов
	 */
	protected void runDetection()
	{
		// Stays disabled until the UI callback of the background job re-enables it.
		detectButton.setEnabled(false);
		setMessage(labels[12]);
		final var collector = new EntrySplitCollector();
		// The split runs synchronously on the calling thread with the current strategy. Only the
		// delimiter search runs in the job.
		splitService.split(splitUpdater.getContentEntries(), getStrategy()).collectTo(collector);
		final var cancellationToken = new CancellationToken();
		final var finder = new DelimiterFinder(cancellationToken);
		final var job = new Job(labels[13])
		{
			@Override
			protected void canceling()
			{
				// Forwards job cancellation to the token shared with the finder.
				cancellationToken.cancel();
			}
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				final var result = finder.find(collector.getValues());
				// run executes on a worker thread, so widget updates are posted to the display
				// thread. The isDisposed check skips them if the model was disposed in the
				// meantime.
				Display.getDefault().asyncExec(() ->
				{
					if (!getBindingModel().isDisposed())
					{
						if (result.isFound())
						{
							// A found delimiter is treated as a pattern delimiter. It is written
							// to the model, and the preview is then rebuilt explicitly.
							patternButton.setSelection(true);
							regexButton.setSelection(false);
							noDelimiterButton.setSelection(false);
							getBindingModel().setItemDelimiter(result.getDelimiter());
							refreshPreview();
							updateEnabledState();
						}
						// Runs whether or not a delimiter was found. It clears the progress
						// message and re-enables detection.
						setMessage(null);
						detectButton.setEnabled(true);
					}
				});
				return Status.OK_STATUS;
			}
		};
		getSplitWizard().addJob(job);
		job.schedule();
	}
	/**
	 * Обновляет состояние контроллов
	 */
	protected void updateEnabledState()
	{
		// Only the no-delimiter choice disables the field and the proposals button. detectButton
		// is left unchanged.
		filterText.setEnabled(!noDelimiterButton.getSelection());
		proposalsButton.setEnabled(!noDelimiterButton.getSelection());
	}
	/**
	 * Создаем комбобокс для выбора разделения для столбца
	 * @param container контейнер
	 */
	private void createDelimiterCombo(Group container)
	{
		// Метка
		final Label labelControl = new Label(container, SWT.NONE);
		labelControl.setText(labels[10]);
		GridDataFactory.swtDefaults().hint(120, SWT.DEFAULT).applyTo(labelControl);
		// Список вариантов разделения
		delimiterCombo = new ComboViewer(container);
		GridDataFactory.swtDefaults().hint(120, SWT.DEFAULT).span(2, 1).applyTo(delimiterCombo.getCombo());
	}
	/**
	 * Создает группу с результатами разбиения
	 * @param container контейнер
	 */
	private void createResultGroup(Composite container)
	{
		final Group resultGroup = createGroup(container, labels[11]);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(resultGroup);
		resultPreview = new PreviewResultComposite(resultGroup, true, true);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 150).applyTo(resultPreview);
	}
	private Group createGroup(Composite parent, String title)
	{
		final Group group = new Group(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(group);
		group.setText(title);
		return group;
	}
	/**
	 * Перезагрузит результат разделения на основании параметров
	 */
	final void refreshPreview()
	{
		// Skips the refresh while a load is marked in progress. It sets the mark itself before
		// splitting.
		if (isLoading()) return;
		setLoading(true);
		// applyStrategy returns a strategy even when the build failed: the previous one, or a
		// fresh default. The preview is still applied with it.
		applySplit(applyStrategy(), resultPreview);
	}
	/**
	 * Переустановит привязку списка в комбобоксе
	 */
	private void rebindCombo()
	{
		// On the first call listBinding is null and nothing is removed. Later calls drop both old
		// bindings before creating new ones, so the combo is never bound twice.
		if (listBinding != null)
		{
			bindingContext.removeBinding(comboBinding);
			bindingContext.removeBinding(listBinding);
		}
		// Подключаем к модели данные просмотра столбцов
		final var listValue = getSplitWizard().getModel().keysObservable();
		// Replaces the model's key list with the keys of the latest result preview.
		listValue.clear();
		listValue.addAll(resultPreview.getResultKeys());
		// Провайдер списка свойств
		final var targetList = SWTObservables.observeItems(delimiterCombo.getCombo());
		listBinding = bindingContext.bindList(targetList, listValue, null, null);
		// Задаем значение текста в комбобоксе в модель
		final var comboValue = SWTObservables.observeDelayedValue(1000, SWTObservables.observeText(delimiterCombo.getCombo()));
		comboBinding = bindingContext.bindValue(comboValue, getSplitWizard().getModel().selectedKeyObservable(), null, null);
	}
	/**
	 * Применит стратегию разделения и установит ее значение в модель формы
	 * @return стратегию разделения
	 */
	private SplitStrategy applyStrategy()
	{
		// Задаем параметры разделения
		final boolean regex = regexButton.getSelection(),
				pattern = patternButton.getSelection(), noDelimiter = noDelimiterButton.getSelection();
		// Starts from the current strategy, or from a default-built one. The factory copies its
		// settings, so options not set below carry over.
		var strategy = getStrategy();
		if (strategy == null) strategy = SplitStrategy.factory().build();
		var factory = SplitStrategy.factory().from(strategy);
		final var delimiter = getSplitWizard().getModel().getItemDelimiter();
		// Priority is regex, then pattern, then no delimiter. If no radio is selected, the
		// delimiter settings of the base strategy are kept.
		if (regex)
			factory = factory.regexDelimiter(delimiter);
		else if (pattern)
			factory = factory.patternDelimiter(delimiter);
		else if (noDelimiter)
			factory.noDelimiter();
		// Задаем выбранный ключ
		factory = factory.columnKey(getSplitWizard().getModel().getSelectedKey());
		// Пытаемся построить правило на основании введенных данных
		boolean removeError = false;
		// Clears earlier messages so that a successful build leaves none behind.
		splitState.clearMessage();
		setErrorMessage(null);
		try
		{
			strategy = factory.build();
			setStrategy(strategy);
		}
		catch (Exception ex)
		{
			removeError = true;
			splitState.normalize(ex.getMessage());
		}
		splitState.setEnabled(removeError == false);
		return strategy;
	}
	/**
	 * Создает обновлятор предпросмотра для разделения
	 * @param model исходная модель
	 * @param contentEntries содержимое столбцов
	 */
	@Override
	public void populate(ContentSource model, List<ContentEntry> contentEntries)
	{
		// Copies the entry list, so later changes to the caller's list do not reach the preview
		// updater.
		splitUpdater = new PreviewEntrySplitUpdater(this, new ArrayList<>(contentEntries), splitService);
	}
	/**
	 * Применяет стратегию разделения к столбцам
	 * @param composites контролы предпросмотра
	 */
	private void applySplit(SplitStrategy strategy, PreviewResultComposite... composites)
	{
		try
		{
			// Failures from the updater are shown as the page error message instead of
			// propagating.
			splitUpdater.applySplit(strategy, composites);
		}
		catch (Exception ee)
		{
			setErrorMessage(ee.getMessage());
		}
	}
	@Override
	public void onLeave()
	{
		// Clears the loading mark that onEnter and refreshPreview set, so the next refreshPreview
		// call is not skipped.
		setLoading(false);
	}
	@Override
	public void onEnter()
	{
		// Marks the page as loading first, so that refreshPreview calls triggered meanwhile return
		// early. It then syncs the radios to the stored strategy and renders both previews.
		setLoading(true);
		updateDelimiterSelection();
		applySplit(applyStrategy(), sourcePreview, resultPreview);
	}
	private String getHintText()
	{
		return labels[9];
	}
}
