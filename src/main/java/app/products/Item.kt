package app.products

/** An entry of ViewHandler's array constructor. */
class Item
