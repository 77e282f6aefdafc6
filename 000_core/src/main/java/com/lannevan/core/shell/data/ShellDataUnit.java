package com.lannevan.core.shell.data;

import com.lannevan.core.api.data.DataUnit;

public class ShellDataUnit extends DataUnit {
}
