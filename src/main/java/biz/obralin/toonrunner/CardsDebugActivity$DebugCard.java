/*
 * Holds one card's global index, image file name and title for a debug row.
 */
package biz.obralin.toonrunner;

class CardsDebugActivity$DebugCard {
    int index;
    String imageFileName;
    String title;
}
