// Stand-in for the multiplayer cloud's client library (a game's server, not rebuilt here): a notice type the game never receives.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class LobbyData {
}
