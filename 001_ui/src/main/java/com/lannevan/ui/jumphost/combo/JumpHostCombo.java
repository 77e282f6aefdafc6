package com.lannevan.ui.jumphost.combo;

import com.lannevan.core.api.data.AbstractDataSource;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellDataSourceFactory;
import com.lannevan.ui.events.StyledTextBuilder;
import com.lannevan.ui.hint.DefaultHintSource;
import com.lannevan.ui.hint.HintLayoutBuilder;
import com.lannevan.ui.labels.RealmUtil;
import com.lannevan.ui.listeners.ValueHandler;
import com.lannevan.ui.datasource.tree.DataSourceRegistry;
import com.lannevan.ui.c.d.c.ShellHostFormModel;

import java.util.List;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;

/**
 * A specialized viewer for selecting a jump host that can be jumped through to reach some other shell host
 *
 */
public final class JumpHostCombo
{
    public static boolean toggleState = false;

    /**
     * Hint text shown next to the jump host combo
     */
    public static final StyledTextBuilder noneLabel =
        new StyledTextBuilder().append("").appendBold("").append("").appendBold("").append("")
        .append("");

    /**
     * The "none" option at the top of the viewer
     */
    static final ShellDataSource noneHost = ShellDataSourceFactory.create("", "", "", 0);

    private final ShellHostFormModel formModel;
    private final DataSourceRegistry hostRepository;
    private final HintLayoutBuilder layoutWrapper;
    private JumpHostValidatableCombo validatableCombo;
    private ComboViewer comboViewer;
    private Binding binding;
    /**
     * If this host is being picked for the first time
     */
    private boolean awaitingFirstHost = true;

    private ShellDataSource selectedHost;

    /**
     * Creates the combo
     *
     * @param formModel see {@link #formModel}
     * @param hostRepository see {@link #hostRepository}
     */
    public JumpHostCombo(ShellHostFormModel formModel, DataSourceRegistry hostRepository)
    {
        this.formModel = formModel;
        this.hostRepository = hostRepository;
        this.layoutWrapper = new HintLayoutBuilder(new DefaultHintSource(noneLabel));
    }

    /**
     * Create the widget control
     *
     * @param jumpThroughHostParent parent composite
     */
    public void createControl(Composite jumpThroughHostParent)
    {
        Composite wrapper = layoutWrapper.createContainer(jumpThroughHostParent);

        comboViewer = new ComboViewer(wrapper, SWT.READ_ONLY);
        validatableCombo = new JumpHostValidatableCombo(comboViewer, formModel);

        layoutWrapper.addHint(wrapper);

        configureViewer();
    }

    public JumpHostValidatableCombo getValidatableCombo()
    {
        return validatableCombo;
    }

    public ComboViewer getComboViewer()
    {
        return comboViewer;
    }

    /**
     * Configures the viewer to display the approved set of jump
     * hosts for the current host within this form
     */
    private void configureViewer()
    {
        comboViewer.setContentProvider(new JumpHostComboContentProvider());
        comboViewer.setLabelProvider(new JumpHostComboLabelProvider());
        comboViewer.addFilter(new JumpHostComboFilter(formModel));
        comboViewer.setComparator(new JumpHostComboComparator());

        IObservableList input = createInputList();
        comboViewer.setInput(input);
    }

    /**
     * @return list of hosts which serves as viewer and combobox model; is kept up to date
     * by listener on the underlying host repository
     */
    private IObservableList createInputList()
    {
        WritableList observableList = new WritableList(RealmUtil.getRealm(), hostRepository.getDataSources(), AbstractDataSource.class);
        final ValueHandler<List<Object>> datasourcesChanged = new ValueHandler<List<Object>>()
        {
            @Override
            public void handleEvent(List<Object> value)
            {
                refreshList(observableList);
            }
        };
        hostRepository.addListener(datasourcesChanged);
        // remove listener when the combo is disposed
        comboViewer.getCombo().addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                hostRepository.removeListener(datasourcesChanged);
            }
        });
        return observableList;
    }

    @SuppressWarnings("unchecked")
    private void refreshList(IObservableList list)
    {
        ISelection selection = comboViewer.getSelection();
        list.clear();
        list.addAll(hostRepository.getDataSources());
        if (!selection.isEmpty())
        {
            boolean present = list.contains((ShellDataSource)((StructuredSelection) selection).getFirstElement());
            if (present)
            {
                comboViewer.setSelection(selection);
                if (!toggleState)
                {
                    return;
                }
            }
            comboViewer.setSelection(new StructuredSelection(noneHost));
        }
    }

    /**
     * Refreshes the viewer selection assuming the host has changed
     *
     * @param host the new host
     */
    public void onHostChanged(ShellDataSource host)
    {
        if (awaitingFirstHost || !host.equals(selectedHost))
        {
            comboViewer.refresh();
            binding.updateModelToTarget();
            if (selectedHost != null)
            {
                awaitingFirstHost = false;
            }
        }
        selectedHost = host;
    }

    private final class JumpHostComboLabelProvider extends LabelProvider
    {
        @Override
        public String getText(Object element)
        {
            if (element instanceof ShellDataSource)
            {
                return ((ShellDataSource) element).getDescription();
            }
            else
            {
                return "";
            }
        }
    }

    public void setBinding(Binding dataBinder)
    {
        this.binding = dataBinder;
    }
}
