package com.lannevan.core.kernel.path;

import com.lannevan.core.api.data.AbstractDataPath;

public class TablePath extends AbstractDataPath {
}
