/*
 * Single-method callback that hands a Dish to whoever implements it.
 */
package de.brisabex.app;

public interface DishEditListener {
	public void dishEdited(Dish dish);
}
