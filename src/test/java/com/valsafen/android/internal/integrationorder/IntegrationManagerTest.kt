/*
 * IntegrationManager is checked here for the order it keeps its integrations in and the player
 * chain it builds from them. Adding live, analytics, ima and then live again gives [ima,
 * analytics, live], so the order does not follow insertion, and a repeated add is ignored.
 * Routable integrations are linked so that each one forwards to the next, and the last one
 * forwards to the content player. Removing an integration relinks the chain around it.
 */
package com.valsafen.android.internal.integrationorder

import com.valsafen.android.api.Integration
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.internal.contentplayer.EmptyContentPlayer
import com.valsafen.android.internal.contentplayer.RoutingPlayer
import com.valsafen.android.internal.integration.RoutableIntegration
import com.valsafen.android.internal.lifecycle.LifeCycleRegistry
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerRegistry
import com.valsafen.android.internal.ssai.AdsImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntegrationManagerTest {
  /**
   * A RoutingPlayer over an empty player that also counts as an integration. Its backingPlayer
   * reads the player it routes to, and setting it swaps that player in, so the manager's chaining
   * can be read back from each instance.
   */
  private class Routable(override val type: IntegrationType) : RoutingPlayer(EmptyContentPlayer()), RoutableIntegration {
    override var backingPlayer: ContentPlayer?
      get() = player
      set(value) = swapPlayer(value!!)

    override fun setup() {}
  }

  /**
   * Has no player of its own, so it is sorted into the list but is skipped when routables are
   * chained. ima forwards straight to live although analytics sits between them.
   */
  private class Plain(override val type: IntegrationType) : Integration

  @Test
  fun integrationsAreOrderedByPriorityAndRoutableOnesChainedAndUnchainedInPlace() {
    val content = EmptyContentPlayer()
    val manager = IntegrationManager(content, LifeCycleRegistry(), AdsImpl(), ContentPlayerRegistry())
    val live = Routable(IntegrationType.THEO_LIVE)
    val ima = Routable(IntegrationType.GOOGLE_IMA)
    val analytics = Plain(IntegrationType.ANALYTICS)
    manager.addIntegration(live)
    manager.addIntegration(analytics)
    manager.addIntegration(ima)
    // Adding the same instance a second time leaves three entries, not four.
    manager.addIntegration(live)
    assertEquals(listOf(ima, analytics, live), manager.integrations)
    // The first routable in priority order is the player the manager exposes.
    assertSame(ima, manager.player)
    assertSame(live, ima.backingPlayer)
    assertSame(content, live.backingPlayer)

    // Removing the head of the chain makes the next routable the manager's player.
    manager.removeIntegration(ima)
    assertEquals(listOf(analytics, live), manager.integrations)
    assertSame(live, manager.player)
    manager.removeIntegration(live)
    // A second removal of an absent integration changes nothing: the chain falls back to content
    // and the list keeps only analytics.
    manager.removeIntegration(live)
    assertSame(content, manager.player)
    assertEquals(listOf(analytics), manager.integrations)
  }
}
