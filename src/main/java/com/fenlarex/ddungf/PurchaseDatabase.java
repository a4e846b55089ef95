package com.fenlarex.ddungf;

/** The purchases kept on the device; Dungeons holds one but keeps nothing in it yet. */
public class PurchaseDatabase {
}
