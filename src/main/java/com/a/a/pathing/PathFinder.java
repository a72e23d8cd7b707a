/*
 * Builds and looks up walking routes over the tile grid that MapGenerator exposes. The constructor
 * allocates the static pool of 128 routes with 64 vertices each, and it must run before linkRoutes
 * or findPath, because both read that pool. linkRoutes resets routeCount and refills the pool by
 * calling buildRoute for chosen pairs of sprite cells and border cells. buildRoute walks greedily
 * toward the end cell and keeps a route only if it arrives. findPath then chooses, among the
 * stored routes, the one where two given cells lie closest in vertex order. It records where to
 * start and which way to walk on that shared Route object.
 */
package com.a.a.pathing;

import com.grid.model.Grid;
import com.grid.model.MapGenerator;
import com.bravotix.sprites.Tile;

public final class PathFinder 
{
	/**
	 * Shared route pool; only the first routeCount entries hold current routes, and later slots
	 * may keep data from earlier builds.
	 */
	public static Route[] routes;
	/**
	 * Number of stored routes; buildRoute raises it for each successful attempt, and linkRoutes
	 * sets it back to 0.
	 */
	private static int routeCount = 0;
	
	
	/**
	 * Routes and vertices are inner classes, so they are created here against this instance;
	 * constructing again replaces the whole pool and drops every stored route.
	 */
	public PathFinder()
	{
		routes = new Route[128];
		Route route = null;
		Vertex vertex = null;
		for (int i = 0; i < 128; i++)
		{
			route = new Route();
			routes[i] = route;
			routes[i].id = i;
			routes[i].vertices = new Vertex[64];
			for (int j = 0; j < 64; j++)
			{
				vertex = new Vertex();
				routes[i].vertices[j] = vertex;
				routes[i].vertices[j].index = j;
			}
			
		}		
	}
	
	
	/**
	 * Returns null when no stored route contains both cells; otherwise it returns a pool object
	 * whose startIndex and direction are overwritten on each call, so a later call changes what an
	 * earlier caller holds.
	 */
	public static Route findPath(int x1, int y1, int x2, int y2)
	{
		Route result = null;
		int apex1 = -1;
		int apex2 = -1;
		
		// Each route has fewer than 64 vertices, so any index gap found is below this starting
		// bound.
		int minDiff = 64;
		int startIndex, diff;
		Route route;
		Vertex[] vertices;
		int j;
		Vertex vertex;
		
		for (int i = 0; i < routeCount; i++)
		{
			route = routes[i];
			vertices = route.vertices;		
			
			startIndex = -1;
			
			// Only the first vertex matching the start cell counts; a route that passes the same
			// cell twice is measured from its earlier visit.
			for (j = 0; j < route.vertexCount; j++)
			{
				vertex = vertices[j];
				if (vertex.column == x1 && vertex.row == y1)
				{
					startIndex = vertex.index;
					break;
				}
			}
			
			if (startIndex == -1)
				continue;
			
			for (j = 0; j < route.vertexCount; j++)
			{
				vertex = vertices[j];
				
				if (vertex.column == x2 && vertex.row == y2)
				{
					diff = (vertex.index - startIndex);
					if (diff < 0)
						diff = -diff;
					
					// A strict comparison means that on a tie the earlier route in the pool wins;
					// for example, gaps of 5 in route 2 and 5 in route 9 keep route 2.
					if (diff < minDiff)
					{
						apex1 = startIndex;
						apex2 = vertex.index;
						result = route;
						minDiff = diff;
					}				
				
					break;
				}
			}			
		}	
		
		if (result != null)
		{
			result.startIndex = apex1;
			// Example: start at index 2 and end at index 7 gives direction 0. Start 7 and end 2
			// gives 1, and so does a start and end on the same vertex.
			if (apex2 - apex1 > 0)
				result.direction = 0;
			else
				result.direction = 1;
		}
		
		return result;
	}
	
	
	/**
	 * Rebuilds every route from the current map and stops adding border routes once routeCount
	 * reaches 100. A single buildRoute call can store up to four routes, so the count can pass 100
	 * slightly before the check returns.
	 */
	public static void linkRoutes()
	{
		routeCount = 0;
		
		Tile spawn = null;
		Tile target = null;
		// Reads sprites 0 to 8, plus sprite 9 when waveCount is above 3; sprites whose type is 9
		// are never used as targets.
		int len = 9;
		if (MapGenerator.waveCount > 3)
			len++;
		
		// Room for 100 border cell indices.
		int[] validCells = new int[100];
		int validCellCount = 0;
		
		spawn = (Tile)MapGenerator.sprites.get(0);
		
		// Sprite 0 is only a start toward sprites 3 and up, while sprites 3, 6, 7 and 8 below are
		// linked to every other usable sprite, including 1 and 2.
		for (int i = 3; i < len; i++)
		{
			target = (Tile)MapGenerator.sprites.get(i);
			if (target.type == 9)
				continue;
			buildRoute(spawn.cellX, spawn.cellY,
					target.cellX, target.cellY);
		}
		
		spawn = (Tile)MapGenerator.sprites.get(3);
		for (int i = 0; i < len; i++)
		{
			
			target = (Tile)MapGenerator.sprites.get(i);
			if (target.type == 9 || i == 3)
				continue;
			
			buildRoute(spawn.cellX, spawn.cellY,
					target.cellX, target.cellY);
			
		}
		
		
		spawn = (Tile)MapGenerator.sprites.get(6);
		for (int i = 0; i < len; i++)
		{
			
			target = (Tile)MapGenerator.sprites.get(i);
			if (target.type == 9 || i == 6)
				continue;
			
			buildRoute(spawn.cellX, spawn.cellY,
					target.cellX, target.cellY);
			
		}
		
		spawn = (Tile)MapGenerator.sprites.get(7);
		for (int i = 0; i < len; i++)
		{
			
			target = (Tile)MapGenerator.sprites.get(i);
			if (target.type == 9 || i == 7)
				continue;
			
			buildRoute(spawn.cellX, spawn.cellY,
					target.cellX, target.cellY);
			
		}
		
		spawn = (Tile)MapGenerator.sprites.get(8);
		for (int i = 0; i < len; i++)
		{
			
			target = (Tile)MapGenerator.sprites.get(i);
			if (target.type == 9 || i == 8)
				continue;
			
			buildRoute(spawn.cellX, spawn.cellY,
					target.cellX, target.cellY);
			
		}
		
		
		Grid tile = null;
		Grid obstruction = null;
		int w = 0;
		int h = 0;
		int w2 = 0;
		int h2 = 0;
		
		// collect the usable cells on the map border
		for (int i = 0; i < MapGenerator.tiles.size(); i++)
		{
			tile = (Grid)MapGenerator.tiles.get(i);
			if (!tile.won)
				continue;
			
			// Here a tile's width and height are used as its column and row, and they are passed
			// to buildRoute as x and y further down.
			if (tile.width == 0 || tile.height == 0)
			{
				validCells[validCellCount] = i;
				validCellCount++;
			}			
			// A corner tile meets both tests and is listed twice; the pair loop skips that
			// duplicate because its distance to itself is 0.
			if (tile.width == MapGenerator.columns - 1 ||
					tile.height == MapGenerator.rows - 1)
			{
				validCells[validCellCount] = i;
				validCellCount++;
			}		
		}
		
		// Every ordered pair is tried, so two cells A and B get separate routes from A to B and
		// from B to A.
		for (int i = 0; i < validCellCount; i++)
		{
			tile = (Grid)MapGenerator.tiles.get(validCells[i]);
			for (int j = 0; j < validCellCount; j++)
			{
				if (j == i)
					continue;
				
				obstruction = (Grid)MapGenerator.tiles.get(validCells[j]);
				if (!obstruction.won)
					continue;
				
				w = tile.width;
				h = tile.height;
				w2 = obstruction.width;
				h2 = obstruction.height;
				
				w = w - w2;
				if (w < 0)
					w = -w;
				h = h - h2;
				if (h < 0)
					h = -h;
				
				// Example: cells (0,2) and (0,5) are 3 apart and are skipped, while (0,2) and
				// (3,3) are 3 + 1 = 4 apart and are routed.
				if (w + h < 4)
					continue;
				else
				{
					if (routeCount < 100)
						buildRoute(tile.width, tile.height,
								obstruction.width, obstruction.height);
					else
						return;
				}
			}	
			
			if (routeCount >= 100)
				return;
		}
	}
	
	
	/**
	 * Runs up to four attempts, one for each forced first step, and each attempt that arrives is
	 * stored as its own route. The walk moves one cell at a time toward the end, on tiles that are
	 * won and not paused, with at most five restarts. Returns the result of the last attempt that
	 * ran: that stored route, or null if it failed.
	 */
	private static Route buildRoute(int x1, int y1, int x2, int y2) 
	{
		// The pool is full, so no route is built.
		if (routeCount >= routes.length)
			return null;
		
		int count = 0;
		boolean valid = false;
		Route route = null;
		Vertex[] vertices = null;
		int cellX = 0;
		int cellY = 0;
		int prev = -1;
		int left = 0;
		int right = 1;
		int up = 2;
		int down = 3;
		
		int diff1 = 0;
		int diff2 = 0;
		int nextDiff1 = 0;
		int nextDiff2 = 0;
		
		boolean strict = true;
		boolean move = false;
		int moveX = -1;
		int moveY = -1;
		int tries = 0;
		int next;
		Grid tile;
		int cell;
		
		// on the first step each attempt may only go one way:
		// attempt 1 left, attempt 2 right, attempt 3 up, attempt 4 down
		for (int attempt = 0; attempt < 4; attempt++)
		{
			if (routeCount >= routes.length)
				break;
			
			// The next free slot is written directly; a failed attempt leaves routeCount
			// unchanged, so the next attempt overwrites the same slot.
			route = routes[routeCount];
			vertices = routes[routeCount].vertices;
			
			route.startX = x1;
			route.startY = y1;
			route.endX = x2;
			route.endY = y2;
					
			cellX = route.startX;
			cellY = route.startY;
			
			vertices[0].column = route.startX;
			vertices[0].row = route.startY;
			
			// Cells map to pixel points 800 wide and 480 tall. Example: column 2, row 1 gives a
			// centre of (2000, 720), a northY of 500 and an eastX of 2360.
			vertices[0].centerX = (200 * 4 * vertices[0].column) + 400;
			vertices[0].centerY = (480 * vertices[0].row) + 240;
			
			vertices[0].northX = vertices[0].centerX;
			vertices[0].northY = vertices[0].centerY - (200 * 1.1f);
			vertices[0].southX = vertices[0].centerX;
			vertices[0].southY = vertices[0].centerY + (200 * 1.1f);
			vertices[0].westX = vertices[0].centerX - (200 * 1.8f);
			vertices[0].westY = vertices[0].centerY;
			vertices[0].eastX = vertices[0].centerX + (200 * 1.8f);
			vertices[0].eastY = vertices[0].centerY;
			
			vertices[0].nwX = vertices[0].centerX - (200 * 1.8f);
			vertices[0].nwY = vertices[0].centerY - (200 * 1.1f);
			vertices[0].neX = vertices[0].centerX + (200 * 1.8f);
			vertices[0].neY = vertices[0].centerY - (200 * 1.1f);
			vertices[0].swX = vertices[0].centerX - (200 * 1.8f);
			vertices[0].swY = vertices[0].centerY + (200 * 1.1f);
			vertices[0].seX = vertices[0].centerX + (200 * 1.8f);
			vertices[0].seY = vertices[0].centerY + (200 * 1.1f);
			
			count = 1;
			prev = -1;
			
			tries = 0;
			moveX = -1;
			moveY = -1;
	
			// Each pass of this loop adds one vertex or restarts from the start cell; it ends on
			// arrival, after 20 vertices, or after the fifth failed try.
			while (true)
			{
				diff1 = cellX - route.endX;
				diff2 = cellY - route.endY;
				if (diff1 < 0)
					diff1 = -diff1;
				if (diff2 < 0)
					diff2 = -diff2;
				
				move = false;
				strict = true;
				
				// the first pass only takes steps that don't move away from the end cell,
				// the second pass takes any free neighbour
				for (int i = 0; i < 2; i++)
				{
					//left
					next = cellX - 1;
					nextDiff1 = next - route.endX;
					nextDiff2 = cellY - route.endY;
					if (nextDiff1 < 0)
						nextDiff1 = -nextDiff1;
					if (nextDiff2 < 0)
						nextDiff2 = -nextDiff2;
						
					// prev forbids stepping straight back. On the first step only the attempt's
					// own direction is allowed: for start (2,2) and end (5,2), attempt 0 is
					// rejected in the strict pass and then taken in the loose pass if (1,2) is
					// free.
					if (next >= 0 && prev != right && (count != 1 || attempt == 0))
					{
						if (!(strict && (nextDiff1 > diff1 || nextDiff2 > diff2)))
						{
							// Tiles are stored row by row, so cell (x, y) sits at index y *
							// columns + x.
							tile = (Grid)MapGenerator.tiles.get((cellY * MapGenerator.columns) + next);
							if (tile.won && !tile.paused)
							{
								cellX = next;
								move = true;
								prev = left;
								moveX = cellX;
								moveY = cellY;
								
								vertices[count].column = cellX;
								vertices[count].row = cellY;
								
								vertices[count].centerX = (200 * 4 * cellX) + 400;
								vertices[count].centerY = (480 * cellY) + 240;
								
								vertices[count].northX = vertices[count].centerX;
								vertices[count].northY = vertices[count].centerY - (200 * 1.1f);
								vertices[count].southX = vertices[count].centerX;
								vertices[count].southY = vertices[count].centerY + (200 * 1.1f);
								vertices[count].westX = vertices[count].centerX - (200 * 1.8f);
								vertices[count].westY = vertices[count].centerY;
								vertices[count].eastX = vertices[count].centerX + (200 * 1.8f);
								vertices[count].eastY = vertices[count].centerY;
								
								vertices[count].nwX = vertices[count].centerX - (200 * 1.8f);
								vertices[count].nwY = vertices[count].centerY - (200 * 1.1f);
								vertices[count].neX = vertices[count].centerX + (200 * 1.8f);
								vertices[count].neY = vertices[count].centerY - (200 * 1.1f);
								vertices[count].swX = vertices[count].centerX - (200 * 1.8f);
								vertices[count].swY = vertices[count].centerY + (200 * 1.1f);
								vertices[count].seX = vertices[count].centerX + (200 * 1.8f);
								vertices[count].seY = vertices[count].centerY + (200 * 1.1f);
							}
						}
					}
		
					//right
					if (!move && prev != left && (count != 1 || attempt == 1))
					{
						next = cellX + 1;
						nextDiff1 = next - route.endX;
						nextDiff2 = cellY - route.endY;
						nextDiff1 = (nextDiff1 < 0) ? -nextDiff1 : nextDiff1;
						nextDiff2 = (nextDiff2 < 0) ? -nextDiff2 : nextDiff2;

						if (next < MapGenerator.columns &&
								!(strict && (nextDiff1 > diff1 || nextDiff2 > diff2)))
						{
							tile = (Grid)MapGenerator.tiles.get((cellY * MapGenerator.columns) + next);
							if (tile.won && !tile.paused)
							{
								cellX = next;
								move = true;
								prev = right;
								moveX = cellX;
								moveY = cellY;
								
								vertices[count].column = cellX;
								vertices[count].row = cellY;

								vertices[count].centerX = (200 * 4 * cellX) + 400;
								vertices[count].centerY = (480 * cellY) + 240;
								
								vertices[count].northX = vertices[count].centerX;
								vertices[count].northY = vertices[count].centerY - (200 * 1.1f);
								vertices[count].southX = vertices[count].centerX;
								vertices[count].southY = vertices[count].centerY + (200 * 1.1f);
								vertices[count].westX = vertices[count].centerX - (200 * 1.8f);
								vertices[count].westY = vertices[count].centerY;
								vertices[count].eastX = vertices[count].centerX + (200 * 1.8f);
								vertices[count].eastY = vertices[count].centerY;
								
								vertices[count].nwX = vertices[count].centerX - (200 * 1.8f);
								vertices[count].nwY = vertices[count].centerY - (200 * 1.1f);
								vertices[count].neX = vertices[count].centerX + (200 * 1.8f);
								vertices[count].neY = vertices[count].centerY - (200 * 1.1f);
								vertices[count].swX = vertices[count].centerX - (200 * 1.8f);
								vertices[count].swY = vertices[count].centerY + (200 * 1.1f);
								vertices[count].seX = vertices[count].centerX + (200 * 1.8f);
								vertices[count].seY = vertices[count].centerY + (200 * 1.1f);
							}
						}
					}
					
					//up
					if (!move && prev != down && (count != 1 || attempt == 2))
					{
						next = cellY - 1;
						nextDiff1 = cellX - route.endX;
						nextDiff2 = next - route.endY;
						nextDiff1 = (nextDiff1 < 0) ? -nextDiff1 : nextDiff1;
						nextDiff2 = (nextDiff2 < 0) ? -nextDiff2 : nextDiff2;
						
						// Checking prev here repeats the guard on the enclosing if.
						if (next >= 0 && prev != down &&
								!(strict && (nextDiff1 > diff1 || nextDiff2 > diff2)))
						{
							tile = (Grid)MapGenerator.tiles.get((next * MapGenerator.columns) + cellX);
							if (tile.won && !tile.paused)
							{
								cellY = next;
								move = true;
								prev = up;
								moveX = cellX;
								moveY = cellY;
								
								vertices[count].column = cellX;
								vertices[count].row = cellY;

								vertices[count].centerX = (200 * 4 * cellX) + 400;
								vertices[count].centerY = (480 * cellY) + 240;
								
								vertices[count].northX = vertices[count].centerX;
								vertices[count].northY = vertices[count].centerY - (200 * 1.1f);
								vertices[count].southX = vertices[count].centerX;
								vertices[count].southY = vertices[count].centerY + (200 * 1.1f);
								vertices[count].westX = vertices[count].centerX - (200 * 1.8f);
								vertices[count].westY = vertices[count].centerY;
								vertices[count].eastX = vertices[count].centerX + (200 * 1.8f);
								vertices[count].eastY = vertices[count].centerY;
								
								vertices[count].nwX = vertices[count].centerX - (200 * 1.8f);
								vertices[count].nwY = vertices[count].centerY - (200 * 1.1f);
								vertices[count].neX = vertices[count].centerX + (200 * 1.8f);
								vertices[count].neY = vertices[count].centerY - (200 * 1.1f);
								vertices[count].swX = vertices[count].centerX - (200 * 1.8f);
								vertices[count].swY = vertices[count].centerY + (200 * 1.1f);
								vertices[count].seX = vertices[count].centerX + (200 * 1.8f);
								vertices[count].seY = vertices[count].centerY + (200 * 1.1f);
							}
						}
					}	
					
					//down
					if (!move && prev != up && (count != 1 || attempt == 3))
					{
						next = cellY + 1;
						nextDiff1 = cellX - route.endX;
						nextDiff2 = next - route.endY;
						nextDiff1 = (nextDiff1 < 0) ? -nextDiff1 : nextDiff1;
						nextDiff2 = (nextDiff2 < 0) ? -nextDiff2 : nextDiff2;
						
						if (next < MapGenerator.rows &&
								!(strict && (nextDiff1 > diff1 || nextDiff2 > diff2)))
						{
							tile = (Grid)MapGenerator.tiles.get((next * MapGenerator.columns) + cellX);
							if (tile.won && !tile.paused)
							{
								cellY = next;
								move = true;
								prev = down;
								moveX = cellX;
								moveY = cellY;
								
								vertices[count].column = cellX;
								vertices[count].row = cellY;

								vertices[count].centerX = (200 * 4 * cellX) + 400;
								vertices[count].centerY = (480 * cellY) + 240;
								
								vertices[count].northX = vertices[count].centerX;
								vertices[count].northY = vertices[count].centerY - (200 * 1.1f);
								vertices[count].southX = vertices[count].centerX;
								vertices[count].southY = vertices[count].centerY + (200 * 1.1f);
								vertices[count].westX = vertices[count].centerX - (200 * 1.8f);
								vertices[count].westY = vertices[count].centerY;
								vertices[count].eastX = vertices[count].centerX + (200 * 1.8f);
								vertices[count].eastY = vertices[count].centerY;
								
								vertices[count].nwX = vertices[count].centerX - (200 * 1.8f);
								vertices[count].nwY = vertices[count].centerY - (200 * 1.1f);
								vertices[count].neX = vertices[count].centerX + (200 * 1.8f);
								vertices[count].neY = vertices[count].centerY - (200 * 1.1f);
								vertices[count].swX = vertices[count].centerX - (200 * 1.8f);
								vertices[count].swY = vertices[count].centerY + (200 * 1.1f);
								vertices[count].seX = vertices[count].centerX + (200 * 1.8f);
								vertices[count].seY = vertices[count].centerY + (200 * 1.1f);
							}
						}
					}
					
					
					if (move)
						break;
					
					// No cell met the rule of not moving away from the end, so the second pass
					// accepts any free neighbour in the same left, right, up, down order.
					strict = false;
				}	
				
				
				if (!move)
				{
					tries++;
					cellX = route.startX;
					cellY = route.startY;
					
					// block the last cell reached so the next try takes another way
					if (moveX != -1 && moveY != -1)
					{
						// moveX and moveY are not reset between tries, so this pauses the last
						// cell entered in this attempt. If a retry makes no move, the same cell is
						// paused again, and paused cells build up until the attempt ends.
						cell = (moveY * MapGenerator.columns) + moveX;
						tile = (Grid)MapGenerator.tiles.get(cell);
						tile.paused = true;
					}
	
					prev = -1;
					
					// Tries one to four restart from vertex 1; the fifth fails the attempt.
					if (tries < 5)
					{
						count = 1;
						continue;
					}
					else
					{
						valid = false;
						count = 1;
						break;
					}
				}
				else
				{
					count++;
					if (count < 64)
					{
						// Arrival is checked before the length limit, so a route can finish with
						// 20 vertices, and the 64 bound is never reached.
						if (cellX == route.endX && cellY == route.endY)
						{
							valid = true;
							break;
						}
						else
						{
							if (count >= 20)
							{
								valid = false;
								break;
							}
						}
					}
					else
					{
						valid = false;
						break;
					}
				}
			}
			
			if (valid)
			{
				// Storing the count and raising routeCount keeps this slot out of reach of the
				// next attempt.
				route.vertexCount = count;
				routeCount++;
			}
			else
				route = null;

			// Every tile's paused flag is cleared, including any flag set outside this method, so
			// cells blocked during retries affect only the current attempt.
			for (int i = 0; i < MapGenerator.tiles.size(); i++)
			{
				tile = (Grid)MapGenerator.tiles.get(i);
				tile.paused = false;
			}
		}	
		
		return route;
	}
	
	
	/**
	 * A cell on a route and its pixel anchor points: the centre plus the four sides and four
	 * corners, offset 360 across and 220 up or down.
	 */
	public final class Vertex
	{
		/**
		 * Position in the owning route's vertex array; it is set once by the constructor and
		 * compared by findPath.
		 */
		int index = -1;
		public int column;
		public int row;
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
		
		public float nwX;
		public float nwY;
		public float neX;
		public float neY;
		public float swX;
		public float swY;
		public float seX;
		public float seY;
	}
	
	/**
	 * A path from the start cell to the end cell through vertices 0 to vertexCount - 1, together
	 * with the walking state that findPath last set.
	 */
	public final class Route
	{
		public Vertex[] vertices = null;
		// 0 walks toward higher vertex indices, 1 toward lower ones
		public int direction;
		/**
		 * Vertex index of the cell given to findPath as the start.
		 */
		public int startIndex;
		public int startX;
		public int startY;
		public int endX;
		public int endY;
		/**
		 * Slot number in the pool, fixed by the constructor.
		 */
		public int id = -1;
		/**
		 * Stays -1 until a successful attempt stores this slot; after that it is only rewritten by
		 * a later successful attempt.
		 */
		public int vertexCount = -1;
	}
}
