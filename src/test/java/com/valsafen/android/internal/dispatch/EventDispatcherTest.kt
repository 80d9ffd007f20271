/*
 * Checks EventDispatcherImpl. dispatchEventSync calls the listeners of the event's type and then
 * the all-event listeners at once. dispatchEvent posts to the main looper, so its listeners run
 * only when the looper idles. Removing listeners stops delivery, and nextEvent suspends until an
 * event of one of the given types arrives. play and pause are separate anonymous event types, told
 * apart by identity.
 */
package com.valsafen.android.internal.dispatch

import android.os.Looper
import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.EventType
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class EventDispatcherTest {
  private class TestEvent(type: EventType<TestEvent>) : BaseEvent<TestEvent>(type, Date())

  private val play = object : EventType<TestEvent> {}
  private val pause = object : EventType<TestEvent> {}
  private val dispatcher = EventDispatcherImpl<TestEvent>()
  private val received = mutableListOf<String>()

  @Test
  fun eventsReachTheirTypesListenersAndTheAllEventListenersSyncOrPosted() {
    val onPlay = EventListener<TestEvent> { received.add("play listener") }
    dispatcher.addEventListener(play, onPlay)
    dispatcher.addAllEventListener { received.add(if (it.type === play) "all: play" else "all: pause") }

    dispatcher.dispatchEventSync(TestEvent(play))
    dispatcher.dispatchEvent(TestEvent(pause))
    // The pause was only posted, so until the looper idles only the synchronous play has been
    // delivered.
    assertEquals(listOf("play listener", "all: play"), received)
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf("play listener", "all: play", "all: pause"), received)

    dispatcher.removeEventListener(play, onPlay)
    dispatcher.dispatchEventSync(TestEvent(play))
    assertEquals("all: play", received.last())
    // With onPlay removed, only the all-event listener ran, which makes four entries.
    assertEquals(4, received.size)
    dispatcher.removeAllEventListeners()
    dispatcher.dispatchEventSync(TestEvent(play))
    assertEquals(4, received.size)
  }

  @Test
  fun nextEventWaitsForTheFirstEventOfItsTypes() = runBlocking {
    // UNDISPATCHED runs the coroutine straight into nextEvent, so it is waiting before anything is
    // dispatched. The 5 s timeout fails the test instead of hanging it.
    val next = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(5_000) { dispatcher.nextEvent(arrayOf(pause)) } }
    yield()
    // A play event must not complete a wait for pause. The same pause instance must be the one
    // returned.
    dispatcher.dispatchEventSync(TestEvent(play))
    val event = TestEvent(pause)
    dispatcher.dispatchEventSync(event)
    assertSame(event, next.await())
  }
}
