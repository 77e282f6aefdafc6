package com.lannevan;

import com.centeractive.licenseclient.ProductInformation;

public abstract class Application2 implements ProductInformation {
}
