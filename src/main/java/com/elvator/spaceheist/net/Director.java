/*
 * Runs the server-side game logic and relays instructions between players. Any thread can hand raw
 * messages to receiveMessage; processMessages then parses them on the game loop, applies the
 * authoritative rules (enemy ids and HP, module ownership, energy clamping, latency, pausing) and
 * fills a per-player outbox, which flush delivers at the end. act drives the mission, unowned
 * modules, periodic pings and the victory and defeat checks. Every player must be added with
 * addPlayer before begin, since only begin creates the outboxes that the queue methods read.
 */
package com.elvator.spaceheist.net;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IdentityMap;
import com.badlogic.gdx.utils.Pools;
import com.elvator.net.Client;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.tutorial.Tutorial;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.spaceheist.threat.external.Enemy;
import com.elvator.spaceheist.threat.external.Floater;
import com.elvator.spaceheist.threat.internal.debuff.Hazard;

import java.util.Iterator;

/**
 * Receives instructions from the players and directs the game logic.
 */
public class Director {
	/**
	 * Every participant, local and remote; getPlayer searches this list to turn a player id into a
	 * player.
	 */
	Array<Instructable> players = new Array<Instructable>();

	/**
	 *  {@link Instructable} : latency
	 */
	private IdentityMap<Instructable, Integer> latency = new IdentityMap<Instructable, Integer>();
	/**
	 * Used for calculating difference between sent ping and return ping.
	 * {@link Instructable} : start time
	 */
	private IdentityMap<Instructable, Float> pingOutTime = new IdentityMap<Instructable, Float>();

	/**
	 * Maps network clients to their players.
	 */
	public IdentityMap<Client, Instructable> remotePlayers = new IdentityMap<Client, Instructable>();

	/**
	 * Whether each player has requested a pause.
	 * Map<>(player, paused)
	 */
	private IdentityMap<Instructable, Boolean> pausedPlayers = new IdentityMap<Instructable, Boolean>();

	/**
	 * Next enemy id, shared by Spawn and RequestSpawn and only ever incremented, so ids never
	 * repeat while this Director lives.
	 */
	private int enemyId = 0;

	/**
	 * Per-player outbox, filled while messages are processed and emptied by flush.
	 */
	private IdentityMap<Instructable, Array<Instruction>> queuedTasks = new IdentityMap<Instructable, Array<Instruction>>();


	/**
	 * Seconds of game time since the last round of pings.
	 */
	private float latencyCheck = 0f;

	/**
	 * One ping instruction reused for every remote; its message is reset before each send.
	 */
	private Instruction pinger = Instruction.ping();

	/**
	 * Creates an empty outbox for each player already added, then starts the mission.
	 */
	public void begin() {
		// Set up queued tasks
		for (Instructable p : players) {
			queuedTasks.put(p, new Array<Instruction>());
		}

		GameScreen.self.mission.begin();

	}

	/**
	 * Called once per frame on the game loop; delta is in seconds.
	 */
	public void act(float delta) {
		GameScreen.self.mission.tick(delta);

		latencyCheck += delta;
		// Pings go out every 5 seconds; the counter is reset to 0 rather than reduced by 5, so any
		// overshoot (e.g. 5.3) is dropped.
		if (latencyCheck >= 5) {
			updateLatency();
			latencyCheck = 0;
		}
		for (int i = 0; i < GameScreen.self.modules.size; i++) {
			Module m = GameScreen.self.modules.get(i);
			m.tickHazards(delta);
			// Hazards tick on every module, but server logic runs only on modules no player holds
			// (-1).
			if (m.getPlayer() != -1) continue;
			m.serverTick(delta);
		}

		// A gameLength of 0 or less turns off the time-based win; victory is tested first, so it
		// wins if both conditions hold on the same tick.
		if (GameScreen.self.mission.gameLength > 0 && GameScreen.self.gameProgress >= GameScreen.self.mission.gameLength) {
			Instruction.victory().send();
		} else if (GameScreen.self.getTotalDamage() >= GameScreen.self.modules.size * Module.MAX_DAMAGE) {
			// Defeat comes when total damage reaches what every module at MAX_DAMAGE would add up
			// to.
			Instruction.defeat(Instruction.DefeatReason.GameOver).send();
		}

		if (Tutorial.active) {
			Tutorial.tick(delta);
		}
	}

	/**
	 * Remote players match on their playerId and the local player on Spaceheist.self.id; returns
	 * null if no player has the id.
	 */
	private Instructable getPlayer(int id) {
		int playerId;
		for (Instructable p : players) {
			if (p instanceof Remote) {
				playerId = ((Remote) p).playerId;
			} else {
				playerId = Spaceheist.self.id;
			}
			if (playerId == id) {
				return p;
			}
		}
		return null;
	}

	private void queue(Instruction instruction, Instructable player) {
		queuedTasks.get(player).add(instruction);
	}

	private void queueAll(Instruction instruction) {
		for (Instructable p : players) {
			queuedTasks.get(p).add(instruction);
		}
	}

	/**
	 * Players are compared by identity; a null except leaves no one out.
	 */
	private void queueAllExcept(Instruction instruction, Instructable except) {
		for (Instructable p : players) {
			if(p == except)
				continue;
			queuedTasks.get(p).add(instruction);
		}
	}

	/**
	 * Several queued instructions for a player are wrapped in one Instruction.multiple, so each
	 * player gets at most one delivery per flush; each outbox is cleared but kept for reuse.
	 */
	private void flush() {
		for (Instructable player : queuedTasks.keys()) {
			Array<Instruction> queue = queuedTasks.get(player);
			int size = queue.size;
			if(size > 0) {
				if(size > 1) {
					player.doInstruction(Instruction.multiple(queue));
				} else {
					player.doInstruction(queue.get(0));
				}
				queue.clear();
			}
		}
	}

	/**
	 * Read buffers, paired by index: the sender at a position sent the message at the same
	 * position.
	 */
	private final Array<Instructable> instructables = new Array<Instructable>();
	private final Array<String> messages = new Array<String>();
	// Write cache
	private final Array<Instructable> receivedInstructables = new Array<Instructable>();
	private final Array<String> receivedMessages = new Array<String>();

	/**
	 * Stores the sender and message in the write buffers under the lock, so network threads never
	 * touch the arrays being processed.
	 */
	public synchronized void receiveMessage(Instructable p, CharSequence s) {
		receivedInstructables.add(p);
		receivedMessages.add(s.toString());
	}

	/**
	 * Moves the write buffers into the read buffers and processes them. The lock is held the whole
	 * time, so receiveMessage calls from other threads wait; calls made here while unpacking
	 * Multiple re-enter the lock and land in the emptied write buffers, which the next call
	 * processes.
	 */
	public synchronized void processMessages() {
		instructables.addAll(receivedInstructables);
		messages.addAll(receivedMessages);
		receivedInstructables.clear();
		receivedMessages.clear();

		int size = instructables.size;
		for (int instructionIndex = 0; instructionIndex < size; instructionIndex++) {
			Instructable p = instructables.get(instructionIndex);
			String s = messages.get(instructionIndex);
			int playerId;
			if (p instanceof Remote) {
				playerId = ((Remote) p).playerId;
				// Any message from a remote resets the ping timeout.
				GameScreen.self.pingTimeout = 0;
			} else {
				playerId = Spaceheist.self.id;
			}
			Instruction i = Instruction.fromString(s);


			// Targeted messages
			if(i.target.startsWith("user")) {
				// For another user
				int userId = Integer.parseInt(i.target.substring(4));
				// A target such as "user7" names player 7; if no such player exists the message is
				// dropped.
				Instructable targetPlayer = getPlayer(userId);
				if(targetPlayer != null) {
					queue(i, targetPlayer);
				}
			} else if(i.target.startsWith("except")) {
				// All except a certain player.
				/**
				 * As a special case here, if there's an enemy that has finally been
				 * killed by Director, tell everyone else that.
				 *
				 * The Director will see DamageEnemy and deduct from its HP
				 * for that enemy. If targetHP <= 0, destroy.
				 */
				if (i.command == Instruction.Command.DamageEnemy) {
					// Message format is enemyId@amount@deathrattle, and the target is "except"
					// followed by the id of the player who dealt the damage.
					String[] bits = i.message.split("@");
					int pid = Integer.valueOf(i.target.substring(6));
					queueAllExcept(i, getPlayer(pid));

					int id = Integer.parseInt(bits[0]);
					Enemy.Deathrattle deathrattle = Enemy.Deathrattle.valueOf(bits[2]);
					Enemy enemy = Spacescape.self.getEnemyByID(id);
					if (enemy != null) {
						int targetHP;
						int amount = Integer.valueOf(bits[1]);
						// directorHP is the authoritative health. Example: 10 HP hit for 4 leaves
						// 6 and nothing more; hit for 12 it drops to -2 and a destroy goes to
						// everyone, the damager included.
						targetHP = enemy.directorHP -= amount;
						if (targetHP <= 0)
							queueAll(Instruction.destroyEnemy(id, deathrattle));
					}
				} else {
					queueAllExcept(i, getPlayer(Integer.valueOf(i.target.substring(6))));
				}
			} else if(i.target.equals("Game")) {
				// Everyone
				switch (i.command) {
					case Multiple:
						// Each part is fed back through receiveMessage and so is handled on the
						// next processMessages call, not this one.
						String[] instructions = i.message.split(Instruction.SEPARATOR_INSTRUCTION);
						for(String is : instructions) {
							Instruction instruction = Instruction.fromString(is, Instruction.SEPARATOR_MULTIPLE_INTERNAL);
							receiveMessage(p, instruction.toString());
						}
						break;
					case Spawn:
						// Only the first "replaceme" in the message becomes the next enemy id.
						i.message = i.message.replaceFirst("replaceme", enemyId++ + "");
						queueAll(i);
						break;
					case RequestSpawn:
						// Format is className@count with an optional @props, props being
						// '&'-separated floats. Each enemy adds "className&id&index&props...@" to
						// one Spawn message; e.g. a count of 2 gives two such groups with
						// consecutive ids and indexes 0 and 1.
						String[] args = i.message.split("@");
						int number = Integer.parseInt(args[1]);
						Class<? extends Enemy> enemyClass = resolveEnemyClass(args[0]);
						// An unknown class, or one that is not an Enemy, drops the request.
						if (enemyClass == null) break;

						Instruction j = new Instruction();
						j.target = "Game";
						j.command = Instruction.Command.Spawn;
						j.message = "";
						for (int n = 0; n < number; n++) {
							// obtain a pooled instance of the requested enemy class
							Enemy e = Pools.obtain(enemyClass);
							// set up properties
							float[] properties;
							if (args.length < 3) {
								properties = new float[]{};
							} else {
								String[] propertyStrings = args[2].split("&");
								properties = new float[propertyStrings.length];
								for (int index = 0; index < propertyStrings.length; index++) {
									properties[index] = Float.parseFloat(propertyStrings[index]);
								}
							}

							e.setupProperties(properties, n);
							e.createProperties();

							// generate properties message
							j.message += args[0] + "&" + enemyId++ + "&" + n;
							for (float f : e.properties) {
								// -999 marks the end of the properties.
								if (f == -999) break; // -999 marks the end of the properties
								j.message += "&" + f;
							}
							j.message += "@";
						}
						queueAll(j);

						break;
					case Switch:
						// bits[0] is the wanted module's name or "null" for the empty station;
						// bits[1] is the state of the module being left. The -1 limit keeps
						// trailing empty fields, so bits[1] exists even when empty.
						String[] bits = i.message.split(Instruction.SEPARATOR_MESSAGE_INTERNAL, -1);
						Module m;
						if("null".equals(bits[0])) {
							m = null;
						} else {
							m = GameScreen.self.modulesByName.get(bits[0]);
						}

						Instruction response = new Instruction();
						response.target = "Game";
						response.command = Instruction.Command.Switch;

						// Deny switch if the module is taken or not switchable
						if (m != null) {
							// Only the requester hears "no"; nothing else changes.
							if (m.getPlayer() != -1 || !m.allowSwitching()) {
								// Reject the request as the module is not free.
								response.message = "no";
								queue(response, p);
								break;
							}
						}

						// m is null if the player wants the empty station
						/**
						 * Release the player's current module, syncing its state
						 */
						for (Module n : GameScreen.self.modules) {
							// Frees the first module held by this player. The state the player
							// sends is applied to it unless the player id is 0, in which case the
							// module keeps its current state.
							if(n.getPlayer() != playerId)
								continue;
							if(playerId != 0)
								n.fullDeserialise(bits[1]);
							n.setPlayer(-1);
							break;
						}

						// The others learn "playerId<separator>moduleName", so they know who moved
						// where.
						response.message = playerId+Instruction.SEPARATOR_MESSAGE_INTERNAL+bits[0];
						queueAllExcept(response, p);

						/**
						 * Set up the requested module:
						 * If m is null, the player gets an empty state instead.
						 */
						CharSequence state = "";
						if (m != null) {
							// The state is serialised before ownership changes and sent to the
							// requester along with the switch answer.
							state = m.fullSerialise();
							m.setPlayer(playerId);
						}

						// A new instruction, as the one queued to the others still has to be sent.
						queue(Instruction.requestSwitch(response.message, state), p);

						break;
					case Victory:
					case Defeat:
					case AffectPlayer:
					case Shake:
					case RemoveHazard:
					case Destroy:
					case DamageModule:
					case Rule:
					case Warning:
					case SetProgress:
					case Explosives:
					case FixAnnoyance:
					case HelmSafety:
					case HyperdriveDone:
					case MoveShip:
						// These commands need no server work and are sent to everyone unchanged.
						queueAll(i);
						break;
					case ChangeEnergy:
						/**
						 * This message changes the target module's energy by a mod or
						 * an absolute value.
						 * Format:
						 * MODNAME@(mod/value)@(true/false)
						 *
						 * Can take any of:
						 * MODNAME@mod@true
						 * MODNAME@value@false
						 */
						String[] pieces = i.message.split("@");
						// A relative change becomes an absolute value clamped to 0..MAX_ENERGY
						// before it is sent, so every client sets the same number; e.g. energy 3
						// with mod -5 sends 0.
						boolean delta = Boolean.parseBoolean(pieces[2]);
						if(delta) {
							Module m2 = GameScreen.self.modulesByName.get(pieces[0]);
							if(m2 == null) {
								Spaceheist.self.log("Trying to change energy of: "+pieces[0]);
								break;
							}
							int amt = Integer.parseInt(pieces[1]);
							int energy = m2.getEnergy() + amt;
							if(energy < 0) energy = 0;
							if(energy > Module.MAX_ENERGY) energy = Module.MAX_ENERGY;
							i = Instruction.changeEnergy(pieces[0], energy, false);
						}
						queueAll(i);
						break;

					case Hazard:
						String[] hazardPieces = i.message.split("@");
						// HazardType, Module optional

						// Hazard type name
						Hazard.HazardType hType = Hazard.HazardType.valueOf(hazardPieces[0]);
						// Target module
						Module target = null;

						// With only a hazard type given, the server picks the module. A Lock is
						// dropped in a single-player game if the chosen module is held by the
						// player. Other types, or finding no module, drop the hazard.
						if(hazardPieces.length == 1) {
							// if no target module, then choose a random module
							switch (hType) {
								case Fire:
									target = GameScreen.self.getRandomModule(Hazard.HazardType.Fire, 2);
									break;
								case Malfunction:
									target = GameScreen.self.getRandomMalfunctionModule();
									break;
								case Lock:
									target = GameScreen.self.getRandomModule(GameScreen.ModuleType.Repair, Hazard.HazardType.Lock);
									if (target != null && GameScreen.self.players.length == 1 && target.getPlayer() != -1) target = null;
									break;
								default:
									// if no such hazard: fail
									break;
							}
						} else if(hazardPieces.length == 2) {
							// if a target module, get that module type by class name
							try {
								// The class is looked up without running its static
								// initialisation.
								Class<?> clazz = Class.forName(hazardPieces[1], false, Director.class.getClassLoader());
								if (Module.class.isAssignableFrom(clazz)) {
									target = GameScreen.self.getModuleByType(clazz.asSubclass(Module.class));
								}
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
						if(target != null) {
							// The target's class name is put in front, giving
							// "TargetClass@Type..." for every client.
							i.message = target.getClassname()+"@"+i.message;
							queueAll(i);
						}
						break;
					case Ignore:
						break;
					// Format is enemyId@moduleName. The tapped flag makes only the first tap of a
					// Floater count, adding 1 energy to that module.
					case TapFloater:
						pieces = i.message.split("@");
						int id = Integer.parseInt(pieces[0]);
						String moduleName = pieces[1];

						Module module = GameScreen.self.modulesByName.get(moduleName);
						Enemy e = Spacescape.self.getEnemyByID(id);
						if(e instanceof Floater && !((Floater) e).tapped) {
							((Floater) e).tapped = true;
							Instruction tapping = Instruction.multiple(
									Instruction.changeEnergy(pieces[1], module.getEnergy() + 1, false),
									i);
							queueAll(tapping);
						}
						break;
					case Ping:
						float then = pingOutTime.get(p);
						float now = Spaceheist.self.ticks;
						// Half the round trip in milliseconds: sent at 10.0 and answered at 10.2
						// ticks gives 100. The value is sent back to that player only.
						int l = (int) (((now-then)/2)*1000);
						latency.put(p, l);
						updateWorstLatency();
						i.message = String.valueOf(l);
						queue(i, p);
						break;
					case Pause:
						// The game stays paused while any player asks for a pause; e.g. A true and
						// B false sends "true" to all.
						pausedPlayers.put(p, Boolean.valueOf(i.message));
						boolean shouldPause = false;
						for (boolean b : pausedPlayers.values()) {
							if (b) {
								shouldPause = true;
								break;
							}
						}
						i.message = Boolean.toString(shouldPause);
						queueAll(i);
						break;
					default:
						// Unknown commands are still forwarded to everyone.
						Spaceheist.self.log("Unrecognised message ("+i.command+") received. Forwarded, but you should do this explicitly.");
						queueAll(i);
						break;
				}
			}
		}

		// Sent only after every message has been handled, so replies from one batch go out
		// together.
		flush();

		instructables.clear();
		messages.clear();

	}

	/**
	 * Returns the Enemy subclass with the given name, or null if the class is unknown or not an
	 * Enemy.
	 */
	private Class<? extends Enemy> resolveEnemyClass(String name) {
		try {
			Class<?> clazz = Class.forName(name, false, Director.class.getClassLoader());
			if (Enemy.class.isAssignableFrom(clazz)) {
				return clazz.asSubclass(Enemy.class);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sets GameScreen's latency to the highest value recorded; with no values recorded it is left
	 * unchanged.
	 */
	private void updateWorstLatency() {
		if(latency.size > 0) {
			int worst = 0;
			for(int i : latency.values()) {
				if(i > worst) {
					worst = i;
				}
			}

			GameScreen.self.latency = worst;
		}
	}

	/**
	 * Only remote players are pinged, so the local player never gets a latency entry. The send
	 * time is stored for the Ping reply to read.
	 */
	private void updateLatency() {
		for(int i = 0; i < players.size; i++) {
			Instructable p = players.get(i);
			if(p instanceof Remote) {
				pingOutTime.put(p, Spaceheist.self.ticks);
				pinger.message = "";
				p.doInstruction(pinger);
			}
		}
	}

	/**
	 * Must be called before begin, which creates the new player's outbox.
	 */
	public void addPlayer(Instructable player) {
		players.add(player);
	}
}
