/*
 * Stand-in for the AMap search SDK's PoiItemDetail: the detail answer of a single-POI search. The
 * app only names it as a listener parameter and never asks for details, so it carries nothing.
 */
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
