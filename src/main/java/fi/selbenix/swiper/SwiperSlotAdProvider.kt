package fi.selbenix.swiper

import fi.selbenix.ads.AdView
import fi.selbenix.ads.SlotAdFlight

/**
 * Supplies slot ad flights and the views that show them.
 */
interface SwiperSlotAdProvider {
    fun nextFlight(): SlotAdFlight?
    fun viewForAdFlight(slotAdFlight: SlotAdFlight): AdView
}
