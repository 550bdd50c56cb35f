/*
 * Holds one menu entry as plain data: identifying fields and a price kept as text, five yes-or-no
 * side options, additive numbers, a note and ingredient strings. Only the note and the contents of
 * the two lists can change after construction; getCopy yields a duplicate that can be edited on
 * its own.
 */
package de.brisabex.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Container class for MenuItems.
 * 
 *
 */
public class Dish
{
	private String category;
	private int dishno;
	private String dishname;
	private String price;
	private String info;
	private boolean onion;
	private boolean riceFries;
	private boolean zaziki;
	private boolean friesSlaw;
	private boolean tomatoes;
	/**
	 * Never null; the constructor fills it from the caller's list, so later changes to that list
	 * do not reach this dish.
	 */
	private ArrayList<Integer> additives = new ArrayList<Integer>();
	private String note = "";
	
	private List<String> ingredients;
	
	public Dish(	String category,
			int dishno,
			String dishname,
			String price,
			String info,
			boolean onion,
			boolean riceFries,
			boolean zaziki,
			boolean friesSlaw,
			boolean tomatoes,
			ArrayList<Integer> additives)
	{
		this.category = category;
		this.dishno = dishno;
		this.dishname = dishname;
		this.price = price;
		this.info = info;
		this.onion = onion;
		this.riceFries = riceFries;
		this.zaziki = zaziki;
		this.friesSlaw = friesSlaw;
		this.tomatoes = tomatoes;
		if(additives != null)
		{
			for(Integer i : additives)
			{
				this.additives.add(i);
			}
		}
		ingredients = new ArrayList<String>();
	}

	public String getCategory()
	{
		return category;
	}

	public int getDishno()
	{
		return dishno;
	}

	public String getDishname()
	{
		return dishname;
	}

	public String getPrice()
	{
		return price;
	}

	public String getInfo()
	{
		return info;
	}

	public boolean isOnion()
	{
		return onion;
	}

	public boolean isRiceFries()
	{
		return riceFries;
	}

	public boolean isZaziki()
	{
		return zaziki;
	}

	public boolean isFriesSlaw()
	{
		return friesSlaw;
	}

	public boolean isTomatoes()
	{
		return tomatoes;
	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public ArrayList<Integer> getAdditives()
	{
		return additives;
	}
	
	public void setNote(String note)
	{
		this.note = note;
	}
	
	public List<String> getIngredients()
	{
		return ingredients;
	}
	
	public String getNote()
	{
		return note;
	}
	
	/**
	 * The constructor copies the additives and the loop copies each ingredient into fresh lists,
	 * so editing either list on the copy leaves this dish unchanged.
	 */
	public Dish getCopy()
	{
		Dish copy = new Dish(category,dishno,dishname,price,info,onion,riceFries,zaziki,friesSlaw,tomatoes,additives);
		copy.setNote(note);
		for(String s : ingredients)
		{
			copy.getIngredients().add(s);
		}
		return copy;
	}
}
