package com.example.ui.components

public class ItemsIndexedContentTypeLambda(private val items: List<Any>) : Function1<Int, Any?> {
    // El tipo de contenido es siempre nulo; solo se accede al elemento.
    override public operator fun invoke(index: Int): Any? {
        // An out-of-range index still throws here.
        items[index]
        return null
    }
}
