package com.lannevan.core.api.xml;

public final class XmlUtil {
}
