package com.lannevan.core.api.outcome;

public class AutofindOutcome {
}
