/*
 * Hides viewer elements that do not match the text of an ObservableText: a null or empty pattern
 * shows everything, a DataPath is kept only when its path contains the pattern (case-sensitive),
 * and any other element is hidden.
 */
package com.lannevan.ui.c.f.c;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.ui.c.f.b.ObservableText;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class SourcesFilter extends ViewerFilter
{

  private final ObservableText observableText;

  public SourcesFilter(ObservableText observableText)
  {
    this.observableText = observableText;
  }

  @Override
  public boolean select(Viewer viewer, Object parentElement, Object element)
  {
    // The text is read on each call, so refreshing the viewer after the text changes applies the
    // new pattern.
    String pattern = observableText.getText();
    if(StringUtils.isEmpty(pattern))
      return true;

    if (element instanceof DataPath)
    {
      DataPath path = (DataPath) element;
      return StringUtils.contains(path.getPath(), pattern);
    }
    return false;
  }
}
