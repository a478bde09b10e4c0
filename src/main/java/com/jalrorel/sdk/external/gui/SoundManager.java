/*
 * Declares a package-private sound manager class with no members.
 */
package com.jalrorel.sdk.external.gui;

class SoundManager {}
