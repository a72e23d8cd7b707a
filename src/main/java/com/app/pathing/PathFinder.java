/*
 * Builds a fixed pool of grid routes between level units and between border tiles, then answers
 * which stored route links two cells. The constructor allocates 128 routes of 64 waypoints into
 * the static routes array, so it must run before buildRoutes, which resets routeCount and fills
 * slots from the front by calling createRoute for each pair. createRoute walks the tile grid
 * greedily from start to end and writes waypoints with pixel centers and compass points. It flags
 * dead-end tiles through GridState.scrolled during a walk and clears every flag afterwards.
 * findRoute then scans the filled slots and records on the chosen Route where to start and which
 * way to walk.
 */
package com.app.pathing;

import com.game.grid.GridState;
import com.game.grid.LevelBuilder;
import com.game.sprite.LinkedSprite;

public final class PathFinder
{

	// Attributes

	public static PathFinder.Route[] routes;

	/**
	 * Number of filled slots at the front of routes. createRoute writes each attempt into
	 * routes[routeCount] and only advances the count on success, so a failed attempt's slot is
	 * reused by the next one.
	 */
	private static int routeCount;

	// Constructors

        public PathFinder()
        {
            // The whole pool is allocated here once, and later builds overwrite these objects in
            // place. Each waypoint's index equals its array position, which findRoute relies on
            // when it subtracts indexes. The field is static, so constructing another PathFinder
            // replaces the pool.
            PathFinder.routes = new PathFinder.Route[128];
            for (int index = 0; index < 128; index++)
            {
                PathFinder.routes[index] = new PathFinder.Route();
                PathFinder.routes[index].index = index;
                PathFinder.routes[index].waypoints = new PathFinder.Waypoint[64];
                for (int index2 = 0; index2 < 64; index2++)
                {
                    PathFinder.routes[index].waypoints[index2] = new PathFinder.Waypoint();
                    PathFinder.routes[index].waypoints[index2].index = index2;
                }
            }
	}

	// Methods

	// Picks the route that links both cells with the fewest waypoints between them
	public static PathFinder.Route findRoute(int fromX, int fromY, int toX, int toY)
	{
		// Starts at 64, the waypoint array length, so any matching pair qualifies; the strict
		// comparison below keeps the earliest route when two routes tie.
		int bestDistance = 64;
		PathFinder.Route bestRoute = null;
		int bestStartIndex = -1;
		int bestEndIndex = -1;

		for (int routeIndex = 0; routeIndex < routeCount; routeIndex++)
		{

			PathFinder.Route route = routes[routeIndex];
			PathFinder.Waypoint[] waypoints = route.waypoints;
			int startIndex = -1;

			for (int waypointIndex = 0; waypointIndex < route.waypointCount; waypointIndex++)
			{
				PathFinder.Waypoint waypoint = waypoints[waypointIndex];

				// Only the first waypoint on the from cell counts, and likewise only the first on
				// the to cell below.
				if (waypoint.gridX == fromX && waypoint.gridY == fromY)
				{
					startIndex = waypoint.index;

					break;
				}
			}

			if (startIndex != -1)
			{
				for (int waypointIndex = 0; waypointIndex < route.waypointCount; waypointIndex++)
				{
					PathFinder.Waypoint waypoint = waypoints[waypointIndex];

					if (waypoint.gridX == toX && waypoint.gridY == toY)
					{
						// The gap is taken as an absolute value. Example: from at waypoint 2 and
						// to at waypoint 7 gives 5, and the reverse case gives -5, which becomes
						// 5.
						int distance = waypoint.index - startIndex;

						if (distance < 0)
						{
							distance = -distance;
						}

						if (distance < bestDistance)
						{
							bestEndIndex = waypoint.index;
							bestDistance = distance;
							bestRoute = route;
							bestStartIndex = startIndex;
						}

						break;
					}
				}
			}
		}

		if (bestRoute != null)
		{
			bestRoute.startIndex = bestStartIndex;

			// Direction 0 means the target lies later in the array, so the walk goes forward from
			// startIndex. Direction 1 means it lies earlier or on the same waypoint, as when from
			// and to are one cell. These values are written on the shared pooled Route, so a later
			// call that picks the same route overwrites them.
			if (bestEndIndex - bestStartIndex > 0)
			{
				bestRoute.direction = 0;
			}
			else
			{
				bestRoute.direction = 1;
			}
		}

		// Null when no filled route passes through both cells.
		return bestRoute;
	}

	/**
	 * Needs the constructor to have run, LevelBuilder.units to hold at least unitCount entries and
	 * LevelBuilder.tiles to hold one GridState per cell in row-major order. Routes from an earlier
	 * build are overwritten because routeCount is cleared.
	 */
	public static void buildRoutes()
	{

		// Create all routes

		PathFinder.routeCount = 0;
		int unitCount;

		// Units 0 to 8 are used, plus unit 9 once waveCount exceeds 3.
		if (LevelBuilder.waveCount > 3)
		{
			unitCount = 10;
		}
		else
		{
			unitCount = 9;
		}

		LinkedSprite source = (LinkedSprite) LevelBuilder.units.get(0);

		// Unit 0 links to units 3 onward only; units 1 and 2 are reached from the later sources
		// instead.
		for (int unitIndex = 3; unitIndex < unitCount; unitIndex++)
		{
			LinkedSprite target = (LinkedSprite) LevelBuilder.units.get(unitIndex);

			// A unit whose own index field is 9 is never a route target.
			if (target.index == 9)
			{
				continue;
			}

			createRoute(source.gridX, source.gridY, target.gridX, target.gridY);
		}

		// Units 3, 6, 7 and 8 each link to every other used unit, so pairs such as 3 and 6, or 0
		// and 3, get routes in both directions.
		source = (LinkedSprite) LevelBuilder.units.get(3);

		for (int unitIndex = 0; unitIndex < unitCount; unitIndex++)
		{
			LinkedSprite target = (LinkedSprite) LevelBuilder.units.get(unitIndex);

			if (target.index == 9)
			{
				continue;
			}

			// Skips the source itself.
			if (unitIndex == 3)
			{
				continue;
			}

			createRoute(source.gridX, source.gridY, target.gridX, target.gridY);
		}

		source = (LinkedSprite) LevelBuilder.units.get(6);

		for (int unitIndex = 0; unitIndex < unitCount; unitIndex++)
		{
			LinkedSprite target = (LinkedSprite) LevelBuilder.units.get(unitIndex);

			if (target.index == 9)
			{
				continue;
			}

			if (unitIndex == 6)
			{
				continue;
			}

			createRoute(source.gridX, source.gridY, target.gridX, target.gridY);
		}

		source = (LinkedSprite) LevelBuilder.units.get(7);

		for (int unitIndex = 0; unitIndex < unitCount; unitIndex++)
		{
			LinkedSprite target = (LinkedSprite) LevelBuilder.units.get(unitIndex);

			if (target.index == 9)
			{
				continue;
			}

			if (unitIndex == 7)
			{
				continue;
			}

			createRoute(source.gridX, source.gridY, target.gridX, target.gridY);
		}

		source = (LinkedSprite) LevelBuilder.units.get(8);

		for (int unitIndex = 0; unitIndex < unitCount; unitIndex++)
		{
			LinkedSprite target = (LinkedSprite) LevelBuilder.units.get(unitIndex);

			if (target.index == 9)
			{
				continue;
			}

			if (unitIndex == 8)
			{
				continue;
			}

			createRoute(source.gridX, source.gridY, target.gridX, target.gridY);
		}

		// Collect the built tiles on the border of the grid
		int[] edgeTiles = new int[100];
		int edgeCount = 0;

		for (int tileIndex = 0; tileIndex < LevelBuilder.tiles.size(); tileIndex++)
		{
			GridState tile = (GridState) LevelBuilder.tiles.get(tileIndex);

			if (tile.built)
			{
				// The width and height fields are used here as the tile's column and row, as in
				// the distance test below. A tile that passes both tests, such as column 0 on the
				// last row, is recorded twice.
				if (tile.width == 0 || tile.height == 0)
				{
					edgeTiles[edgeCount] = tileIndex;
					edgeCount++;
				}

				if (tile.width == LevelBuilder.gridColumns - 1 || tile.height == LevelBuilder.gridRows - 1)
				{
					edgeTiles[edgeCount] = tileIndex;
					edgeCount++;
				}
			}
		}

		// Every ordered pair is tried, so each pair of border tiles can get routes in both
		// directions.
		for (int first = 0; first < edgeCount; first++)
		{
			GridState from = (GridState) LevelBuilder.tiles.get(edgeTiles[first]);

			for (int second = 0; second < edgeCount; second++)
			{
				if (second == first)
				{
					continue;
				}

				GridState to = (GridState) LevelBuilder.tiles.get(edgeTiles[second]);

				if (to.built == false)
				{
					continue;
				}

				int distanceX = from.width - to.width;

				if (distanceX < 0)
				{
					distanceX = -distanceX;
				}

				int distanceY = from.height - to.height;

				if (distanceY < 0)
				{
					distanceY = -distanceY;
				}

				// Only pairs at least 4 cells apart by Manhattan distance get routes. Example:
				// (0,0) to (2,0) is 2 and is skipped, while (0,0) to (3,1) is 4 and is kept.
				if (distanceX + distanceY < 4)
				{
					continue;
				}

				// One createRoute call can add up to four routes, so a call made at 99 can leave
				// routeCount as high as 103 before the outer break.
				if (PathFinder.routeCount < 100)
				{
					createRoute(from.width, from.height, to.width, to.height);
				}
			}

			if (PathFinder.routeCount >= 100)
			{
				break;
			}
		}
	}

	/**
	 * Makes up to four attempts for the same pair, each forcing a different first step, and each
	 * successful attempt claims its own slot, so one call can add up to four routes. It returns
	 * only the last attempt's route. That is null if the last attempt failed, even when earlier
	 * ones succeeded, and null when the pool of 128 is full.
	 */
	private static PathFinder.Route createRoute(int startX, int startY, int endX, int endY)
	{
		if (PathFinder.routeCount < 128)
		{
			PathFinder.Route route = null;

			// Each attempt forces another first step: left, right, up, down
			for (int attempt = 0; attempt < 4 && PathFinder.routeCount < 128; attempt++)
			{
				// The slot joins the pool only if routeCount is advanced after the walk succeeds.
				route = routes[PathFinder.routeCount];
				PathFinder.Waypoint[] waypoints = route.waypoints;
				route.startX = startX;
				route.startY = startY;
				route.endX = endX;
				route.endY = endY;
				waypoints[0].gridX = route.startX;
				waypoints[0].gridY = route.startY;
				// Cells are 800 by 480 pixels and the center sits at half of each size. Example:
				// cell (2,1) gives center (2000, 720), north (2000, 500), east (2360, 720) and
				// south-west (1640, 940).
				float centerX = waypoints[0].gridX * 800 + 400;
				float centerY = waypoints[0].gridY * 480 + 240;
				waypoints[0].centerX = centerX;
				waypoints[0].centerY = centerY;
				waypoints[0].northX = centerX;
				waypoints[0].northY = centerY - 220.0F;
				waypoints[0].southX = centerX;
				waypoints[0].southY = 220.0F + centerY;
				waypoints[0].westX = centerX - 360.0F;
				waypoints[0].westY = centerY;
				waypoints[0].eastX = 360.0F + centerX;
				waypoints[0].eastY = centerY;
				waypoints[0].northWestX = centerX - 360.0F;
				waypoints[0].northWestY = centerY - 220.0F;
				waypoints[0].northEastX = 360.0F + centerX;
				waypoints[0].northEastY = centerY - 220.0F;
				waypoints[0].southWestX = centerX - 360.0F;
				waypoints[0].southWestY = 220.0F + centerY;
				waypoints[0].southEastX = centerX + 360.0F;
				waypoints[0].southEastY = centerY + 220.0F;
				int currentX = route.startX;
				int currentY = route.startY;
				int waypointCount = 1;
				// Direction codes are 0 left, 1 right, 2 up, 3 down and -1 none. Each step refuses
				// the reverse of the previous one, so the walk never steps straight back.
				int lastDirection = -1;
				// Retries counts dead ends in this attempt. blockedX and blockedY hold the cell
				// last entered, which is flagged if the walk gets stuck there.
				int retries = 0;
				int blockedX = -1;
				int blockedY = -1;
				boolean found;

				while (true)
				{
					int distanceX = currentX - route.endX;
					int distanceY = currentY - route.endY;
					if (distanceX < 0)
					{
						distanceX = -distanceX;
					}

					if (distanceY < 0)
					{
						distanceY = -distanceY;
					}

					// First pass only takes steps that get closer to the end
					boolean mustApproach = true;
					boolean moved = false;

					// Directions are tried left, right, up, down, and the first acceptable one
					// wins. Example: at (1,1) heading for (3,1), pass 0 rejects left (x gap 2 to
					// 3) and up or down (y gap 0 to 1), so right is taken if its tile is usable.
					for (int pass = 0; pass < 2; pass++)
					{
						// Left
						int nextX = currentX - 1;
						int nextDistanceX = nextX - route.endX;
						int nextDistanceY = currentY - route.endY;
						if (nextDistanceX < 0)
						{
							nextDistanceX = -nextDistanceX;
						}

						if (nextDistanceY < 0)
						{
							nextDistanceY = -nextDistanceY;
						}

						boolean allowed = true;

						// On the first step only the direction matching attempt is allowed, in
						// both passes. If that first cell is unusable, the attempt runs into dead
						// ends until it fails.
						if (waypointCount == 1 && attempt != 0)
						{
							allowed = false;
						}

						if (nextX >= 0 && lastDirection != 1 && allowed && !(mustApproach && (nextDistanceX > distanceX || nextDistanceY > distanceY)))
						{
							// Tiles are stored row-major with gridColumns per row, so cell (x, y)
							// is at gridColumns * y + x.
							GridState tile = (GridState) LevelBuilder.tiles.get(LevelBuilder.gridColumns * currentY + nextX);
							// A step needs a built tile that no earlier dead end in this attempt
							// has flagged.
							if (tile.built && !tile.scrolled)
							{
								waypoints[waypointCount].gridX = nextX;
								waypoints[waypointCount].gridY = currentY;
								float waypointX = nextX * 800 + 400;
								float waypointY = currentY * 480 + 240;
								waypoints[waypointCount].centerX = waypointX;
								waypoints[waypointCount].centerY = waypointY;
								waypoints[waypointCount].northX = waypointX;
								waypoints[waypointCount].northY = waypointY - 220.0F;
								waypoints[waypointCount].southX = waypointX;
								waypoints[waypointCount].southY = 220.0F + waypointY;
								waypoints[waypointCount].westX = waypointX - 360.0F;
								waypoints[waypointCount].westY = waypointY;
								waypoints[waypointCount].eastX = 360.0F + waypointX;
								waypoints[waypointCount].eastY = waypointY;
								waypoints[waypointCount].northWestX = waypointX - 360.0F;
								waypoints[waypointCount].northWestY = waypointY - 220.0F;
								waypoints[waypointCount].northEastX = 360.0F + waypointX;
								waypoints[waypointCount].northEastY = waypointY - 220.0F;
								waypoints[waypointCount].southWestX = waypointX - 360.0F;
								waypoints[waypointCount].southWestY = 220.0F + waypointY;
								waypoints[waypointCount].southEastX = waypointX + 360.0F;
								waypoints[waypointCount].southEastY = waypointY + 220.0F;
								blockedX = nextX;
								currentX = nextX;
								lastDirection = 0;
								moved = true;
								blockedY = currentY;
							}
						}

						// Right
						allowed = true;

						if (waypointCount == 1 && attempt != 1)
						{
							allowed = false;
						}

						if (!moved && lastDirection != 0 && allowed)
						{
							nextX = currentX + 1;
							nextDistanceX = nextX - route.endX;
							nextDistanceY = currentY - route.endY;
							if (nextDistanceX < 0)
							{
								nextDistanceX = -nextDistanceX;
							}

							if (nextDistanceY < 0)
							{
								nextDistanceY = -nextDistanceY;
							}

							if (nextX < LevelBuilder.gridColumns && !(mustApproach && (nextDistanceX > distanceX || nextDistanceY > distanceY)))
							{
								GridState tile = (GridState) LevelBuilder.tiles.get(LevelBuilder.gridColumns * currentY + nextX);
								if (tile.built && !tile.scrolled)
								{
									waypoints[waypointCount].gridX = nextX;
									waypoints[waypointCount].gridY = currentY;
									float waypointX = nextX * 800 + 400;
									float waypointY = currentY * 480 + 240;
									waypoints[waypointCount].centerX = waypointX;
									waypoints[waypointCount].centerY = waypointY;
									waypoints[waypointCount].northX = waypointX;
									waypoints[waypointCount].northY = waypointY - 220.0F;
									waypoints[waypointCount].southX = waypointX;
									waypoints[waypointCount].southY = 220.0F + waypointY;
									waypoints[waypointCount].westX = waypointX - 360.0F;
									waypoints[waypointCount].westY = waypointY;
									waypoints[waypointCount].eastX = 360.0F + waypointX;
									waypoints[waypointCount].eastY = waypointY;
									waypoints[waypointCount].northWestX = waypointX - 360.0F;
									waypoints[waypointCount].northWestY = waypointY - 220.0F;
									waypoints[waypointCount].northEastX = 360.0F + waypointX;
									waypoints[waypointCount].northEastY = waypointY - 220.0F;
									waypoints[waypointCount].southWestX = waypointX - 360.0F;
									waypoints[waypointCount].southWestY = 220.0F + waypointY;
									waypoints[waypointCount].southEastX = waypointX + 360.0F;
									waypoints[waypointCount].southEastY = waypointY + 220.0F;
									blockedX = nextX;
									currentX = nextX;
									lastDirection = 1;
									moved = true;
									blockedY = currentY;
								}
							}
						}

						// Up
						allowed = true;

						if (waypointCount == 1 && attempt != 2)
						{
							allowed = false;
						}

						if (!moved && lastDirection != 3 && allowed)
						{
							int nextY = currentY - 1;
							nextDistanceX = currentX - route.endX;
							nextDistanceY = nextY - route.endY;
							if (nextDistanceX < 0)
							{
								nextDistanceX = -nextDistanceX;
							}

							if (nextDistanceY < 0)
							{
								nextDistanceY = -nextDistanceY;
							}

							if (nextY >= 0 && lastDirection != 3 && !(mustApproach && (nextDistanceX > distanceX || nextDistanceY > distanceY)))
							{
								GridState tile = (GridState) LevelBuilder.tiles.get(LevelBuilder.gridColumns * nextY + currentX);
								if (tile.built && !tile.scrolled)
								{
									waypoints[waypointCount].gridX = currentX;
									waypoints[waypointCount].gridY = nextY;
									float waypointX = currentX * 800 + 400;
									float waypointY = nextY * 480 + 240;
									waypoints[waypointCount].centerX = waypointX;
									waypoints[waypointCount].centerY = waypointY;
									waypoints[waypointCount].northX = waypointX;
									waypoints[waypointCount].northY = waypointY - 220.0F;
									waypoints[waypointCount].southX = waypointX;
									waypoints[waypointCount].southY = 220.0F + waypointY;
									waypoints[waypointCount].westX = waypointX - 360.0F;
									waypoints[waypointCount].westY = waypointY;
									waypoints[waypointCount].eastX = 360.0F + waypointX;
									waypoints[waypointCount].eastY = waypointY;
									waypoints[waypointCount].northWestX = waypointX - 360.0F;
									waypoints[waypointCount].northWestY = waypointY - 220.0F;
									waypoints[waypointCount].northEastX = 360.0F + waypointX;
									waypoints[waypointCount].northEastY = waypointY - 220.0F;
									waypoints[waypointCount].southWestX = waypointX - 360.0F;
									waypoints[waypointCount].southWestY = 220.0F + waypointY;
									waypoints[waypointCount].southEastX = waypointX + 360.0F;
									waypoints[waypointCount].southEastY = waypointY + 220.0F;
									blockedX = currentX;
									currentY = nextY;
									lastDirection = 2;
									moved = true;
									blockedY = nextY;
								}
							}
						}

						// Down
						allowed = true;

						if (waypointCount == 1 && attempt != 3)
						{
							allowed = false;
						}

						if (!moved && lastDirection != 2 && allowed)
						{
							int nextY = currentY + 1;
							nextDistanceX = currentX - route.endX;
							nextDistanceY = nextY - route.endY;
							if (nextDistanceX < 0)
							{
								nextDistanceX = -nextDistanceX;
							}

							if (nextDistanceY < 0)
							{
								nextDistanceY = -nextDistanceY;
							}

							if (nextY < LevelBuilder.gridRows && !(mustApproach && (nextDistanceX > distanceX || nextDistanceY > distanceY)))
							{
								GridState tile = (GridState) LevelBuilder.tiles.get(LevelBuilder.gridColumns * nextY + currentX);
								if (tile.built && !tile.scrolled)
								{
									waypoints[waypointCount].gridX = currentX;
									waypoints[waypointCount].gridY = nextY;
									float waypointX = currentX * 800 + 400;
									float waypointY = nextY * 480 + 240;
									waypoints[waypointCount].centerX = waypointX;
									waypoints[waypointCount].centerY = waypointY;
									waypoints[waypointCount].northX = waypointX;
									waypoints[waypointCount].northY = waypointY - 220.0F;
									waypoints[waypointCount].southX = waypointX;
									waypoints[waypointCount].southY = 220.0F + waypointY;
									waypoints[waypointCount].westX = waypointX - 360.0F;
									waypoints[waypointCount].westY = waypointY;
									waypoints[waypointCount].eastX = 360.0F + waypointX;
									waypoints[waypointCount].eastY = waypointY;
									waypoints[waypointCount].northWestX = waypointX - 360.0F;
									waypoints[waypointCount].northWestY = waypointY - 220.0F;
									waypoints[waypointCount].northEastX = 360.0F + waypointX;
									waypoints[waypointCount].northEastY = waypointY - 220.0F;
									waypoints[waypointCount].southWestX = waypointX - 360.0F;
									waypoints[waypointCount].southWestY = 220.0F + waypointY;
									waypoints[waypointCount].southEastX = waypointX + 360.0F;
									waypoints[waypointCount].southEastY = waypointY + 220.0F;
									lastDirection = 3;
									blockedX = currentX;
									moved = true;
									blockedY = nextY;
									currentY = nextY;
								}
							}
						}

						// When pass 0 finds no step, pass 1 repeats the same order without the
						// closer-only test so the walk can detour.
						if (moved)
						{
							break;
						}

						mustApproach = false;
					}

					if (!moved)
					{
						// Dead end: start over from the beginning of the route
						currentX = route.startX;
						currentY = route.startY;

						// Flagging the stuck cell makes the next walk from the start avoid it.
						// blockedX is -1 only before any step in this attempt, so then nothing is
						// flagged.
						if (blockedX != -1)
						{
							((GridState) LevelBuilder.tiles.get(blockedY * LevelBuilder.gridColumns + blockedX)).scrolled = true;
						}

						lastDirection = -1;
						retries++;

						// Up to five dead ends are allowed per attempt. Waypoints after index 0
						// from the abandoned walk are simply overwritten by the next one.
						if (retries < 5)
						{
							waypointCount = 1;
							continue;
						}

						found = false;
						waypointCount = 1;
					}
					else
					{
						waypointCount++;

						// A walk succeeds only if it reaches the end by the 20th waypoint. At
						// count 19 it continues; at 20 it succeeds only if it stands on the end
						// cell, and otherwise the attempt fails. The 64 limit is never what
						// decides.
						if (waypointCount < 64)
						{
							if (currentX == route.endX && currentY == route.endY)
							{
								found = true;
								break;
							}

							if (waypointCount < 20)
							{
								continue;
							}
						}

						found = false;
					}

					break;
				}

				if (found)
				{
					route.waypointCount = waypointCount;
					PathFinder.routeCount += 1;
				}
				else
				{
					route = null;
				}

				// Clears every scrolled flag on all tiles, including any set before this call, so
				// each attempt starts with no blocked cells.
				for (int tileIndex = 0; tileIndex < LevelBuilder.tiles.size(); tileIndex++)
				{
					GridState tile = (GridState) LevelBuilder.tiles.get(tileIndex);

					tile.scrolled = false;
				}
			}

			return route;
		}

		return null;

	}

	/**
	 * One cell along a route: its grid cell, its pixel center, and eight points 360 pixels left or
	 * right and 220 pixels up or down of it, all filled by createRoute.
	 */
	public final class Waypoint
	{

		// Attributes

		private PathFinder owner = PathFinder.this;
		/**
		 * Position in the owning route's waypoint array, fixed by the PathFinder constructor.
		 */
		int index = -1;

		public int gridX;
		public int gridY;
		public float centerX;
		public float centerY;
		public float northX;
		public float northY;
		public float southX;
		public float southY;
		public float westX;
		public float westY;
		public float eastX;
		public float eastY;
		public float northWestX;
		public float northWestY;
		public float northEastX;
		public float northEastY;
		public float southWestX;
		public float southWestY;
		public float southEastX;
		public float southEastY;

		// Constructors

		public Waypoint()
		{
		}

	}

	public final class Route
	{

		// Attributes

		private PathFinder owner = PathFinder.this;
		public int index = -1;
		public int startX;
		public int startY;
		public int endX;
		public int endY;
		public PathFinder.Waypoint[] waypoints;
		/**
		 * Set by findRoute for the latest query, not by createRoute.
		 */
		public int startIndex;
		/**
		 * Stays -1 until createRoute stores a successful walk; after that, the valid waypoints run
		 * from 0 to waypointCount - 1.
		 */
		public int waypointCount = -1;
		public int direction;

		// Constructors

		public Route()
		{
		}

	}

}
