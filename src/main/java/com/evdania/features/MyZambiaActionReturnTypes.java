/*
 * Enum of three constants, Action, Title and Description, with no data attached.
 */
package com.evdania.features;

public enum MyZambiaActionReturnTypes {
    Action,Title,Description
}
