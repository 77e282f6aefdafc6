package com.lannevan.core.kernel.load;

public class HostLoadManager {
}
