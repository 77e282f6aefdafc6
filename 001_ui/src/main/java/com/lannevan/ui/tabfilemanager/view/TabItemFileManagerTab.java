/*
 * Tab that hosts a file selector under a message label, with the label hidden until the selector
 * reports something. One presenter and factory, built on the local data source, serve every tab of
 * this kind. The tab observes the selector's validation result, and each notification runs
 * refreshLabel, which shows the pending message or error and lays the composite out again.
 */
package com.lannevan.ui.tabfilemanager.view;

import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.ui.c.e.c.a.a.FileSelectorComposite;
import com.lannevan.ui.config.fileselector.FileSelectorFactory;
import com.lannevan.ui.config.fileselector.FileSelectorPresenter;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.tabfilemanager.model.TabItemFileManager;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.validation.ValidationResult;

import java.util.Observable;
import java.util.Observer;
import java.util.Optional;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TabItemFileManagerTab
   extends BaseTabItem
   implements Observer {

   private static final String TITLE        = "".intern();
   /**
    * Static, so created once when the class loads and shared by all file manager tabs and their
    * selectors.
    */
   private static final FileSelectorPresenter PRESENTER    =
         new FileSelectorPresenter(Optional.of(LocalDataSource.getInstance()));
   private static final FileSelectorFactory FILE_SELECTOR_FACTORY =
         new FileSelectorFactory(PRESENTER);

   private final TabItemFileManager          model;
   private CLabel                            placeholderLabel;
   private final GridData                    labelLayoutData    = new GridData(SWT.FILL, SWT.NONE, true, false);
   private FileSelectorComposite             fileSelector;

   /**
    * Constructs a Tab Item File Manager Tab class.
    *
    * @param tabFolder
    *           The tab folder.
    * @param model
    *           The model.
    * @param style
    *           The style
    * @param tabFolderStyle
    *           The tab folder style.
    */
   public TabItemFileManagerTab(final CTabFolder tabFolder,
                                final TabItemFileManager model,
                                final int style,
                                final int tabFolderStyle) {
      super(tabFolder, style, tabFolderStyle);
      this.model = model;
      this.setImage(ImageConstants.FILE_MANAGER);
      this.setText(TITLE);
      // model is assigned first because createComposite hands it to the file selector.
      this.setControl(createComposite(tabFolder));
   }

   private Composite createComposite(final CTabFolder parent) {
      final Composite composite = new Composite(parent, SWT.NONE);
      composite.setLayout(new GridLayout());
      GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(composite);
      GridLayoutFactory.swtDefaults().margins(0, 0).applyTo(composite);

      // Placeholder for messages
      placeholderLabel = new CLabel(composite, SWT.NONE);
      // Invisible and excluded from the grid, the label takes no room until refreshLabel has text
      // for it.
      placeholderLabel.setVisible(false);
      labelLayoutData.exclude = true;
      placeholderLabel.setLayoutData(labelLayoutData);

      fileSelector = new FileSelectorComposite(composite, model, PRESENTER, FILE_SELECTOR_FACTORY);
      // From here on each change to the validation result calls update. The label already exists,
      // so refreshLabel can run at once.
      fileSelector.getValidationResult().addObserver(this);

      createMessageBar(composite);

      return composite;
   }

   @Override
   public ItemModel getTabKind() {
      return model;
   }

   @Override
   public void setHighlighted(final boolean highlighted) {
      // this tab has no highlighting
   }

   @Override
   public void dispose() {
      fileSelector.dispose();
      model.disposeModel();
      disposeTabItem();
   }

   @Override
   public void update(final Observable o,
                      final Object arg) {
      refreshLabel();
   }

   /**
    * Updates the message label from the current state of the file selector. The label is hidden
    * when there is nothing to show.
    *
    */
   public void refreshLabel() {
      String message = "";
      Image image = null;
      // This local model is the validation result and hides the tab's model field.
      final ValidationResult model = fileSelector.getValidationResult();
      if (model != null) {
         // A non-pristine result wins: its message is shown with the MESSAGE image even if an
         // error is set. Only a pristine result with a non-empty error shows that error with the
         // ERROR image. getError is dereferenced here, so it must not return null.
         if (!model.isPristine()) {
            message = model.getMessage();
            image = ImageConstants.MESSAGE;
         } else if (!model.getError().isEmpty()) {
            message = model.getError();
            image = ImageConstants.ERROR;
         }
      }
      placeholderLabel.setText(message);
      placeholderLabel.setImage(image);
      // An empty message hides and excludes the label. The parent layout call makes the exclude
      // change take effect now, so the selector moves up or down at once.
      placeholderLabel.setVisible(!message.equals(""));
      labelLayoutData.exclude = message.equals("");
      placeholderLabel.getParent().layout();
   }

}
