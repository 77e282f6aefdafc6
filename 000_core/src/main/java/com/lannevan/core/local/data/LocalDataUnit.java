package com.lannevan.core.local.data;

import com.lannevan.core.api.data.DataUnit;

public class LocalDataUnit extends DataUnit {
}
