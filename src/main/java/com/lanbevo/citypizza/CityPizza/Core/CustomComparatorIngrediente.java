package com.lanbevo.citypizza.CityPizza.Core;

import com.lanbevo.citypizza.CityPizza.Model.Ingrediente;

import java.util.Comparator;

/**
 * Orders ingredients by their type, so that IngredientiAdapter shows one section header per type.
 */
public class CustomComparatorIngrediente implements Comparator<Ingrediente> {
    @Override
    public int compare(Ingrediente o1, Ingrediente o2) {
        // Equal types end up next to each other, which the per-type headers rely on. A null
        // IDTipoIngrediente on o1 throws.
        return o1.IDTipoIngrediente.compareTo(o2.IDTipoIngrediente);
    }
}
