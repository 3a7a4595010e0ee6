/*
 * Marks the local player and adds nothing to BOPlayer.
 */
package com.dradefen.sudokuduel.model;

public class BOMe extends BOPlayer{
}
