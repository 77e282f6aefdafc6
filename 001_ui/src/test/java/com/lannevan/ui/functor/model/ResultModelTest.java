package com.lannevan.ui.functor.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The result model of the split wizard's preview, which shows no header and no footer column. */
public class ResultModelTest {

    @Test
    public void aCloneShowsTheSameColumnsAsItsModel() {
        ResultModel preview = new ResultModel(false, false, true);

        assertEquals(preview.getHeaderLabels(), preview.cloneModel().getHeaderLabels());
    }
}
