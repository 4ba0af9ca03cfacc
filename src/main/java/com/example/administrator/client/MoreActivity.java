/*
 * Empty class with no members or behavior.
 */
package com.example.administrator.client;

public class MoreActivity {
}
