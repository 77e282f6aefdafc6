package com.lannevan.core.service.spring;

public class ServiceBeanExporter {
}
