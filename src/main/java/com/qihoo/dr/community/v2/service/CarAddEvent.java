/*
 * Empty marker event; the presenter reloads cars and selects the last card.
 */
package com.qihoo.dr.community.v2.service;

public class CarAddEvent {
}
