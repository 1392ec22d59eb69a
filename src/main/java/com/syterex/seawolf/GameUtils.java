package com.syterex.seawolf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers for a 10x10 field where a cell index is column + row*10, so 0..99 with row = cell/10 and
 * column = cell%10; -1 in ShipBase._cell means the ship is not on the grid.
 */
public class GameUtils {
	public static void drawGrid(		Canvas 		canvas,
									 	int 		x,
									 	int 		y,
									 	int 		number_of_cells,
									 	int			cell_size,
									 	int			grid_size
								) 
	{
		Paint cell_paint = new Paint();
		cell_paint.setColor(Color.WHITE);
		// Uses <= so number_of_cells+1 lines are drawn each way, closing both outer edges;
		// grid_size is expected to equal number_of_cells*cell_size.
		for (int i = 0; i <=  number_of_cells; i++) {
			int x_start = x+cell_size*i;
			int y_start = y;
			int x_end = x+cell_size*i;
			int y_end = y+grid_size;
			canvas.drawLine(x_start,y_start,x_end, y_end, cell_paint);// vertical
			
			x_start = x;
			y_start = y+cell_size*i;
			x_end = x+grid_size;
			y_end = y+cell_size*i;
			canvas.drawLine(x_start, y_start, x_end, y_end, cell_paint);// horizontal
		}
	}
	public static boolean checkPlayerPositionValid()
	{
		return PlayerField.instance().allShipsPlaced();
	}
	// x is the real screen coordinate, return value is the cell index counted from the grid start
	public static int getCell(int left, int cell_size, int x)
	{
		// Integer division truncates toward zero, so a point up to one cell left of the grid still
		// maps to cell 0, e.g. left=100, cell_size=30, x=80 gives 0, not -1.
		return (x-left)/cell_size;
	}
	
	public static int getX(int cell, int number_of_cells, int cell_size)
	{
		// Returns a pixel offset from the grid origin, not a screen coordinate; e.g. cell 23, 10
		// cells, size 30 gives x 90 and getY gives 60.
		return (cell%number_of_cells)*cell_size;
	}
	
	public static int getY(int cell, int number_of_cells, int cell_size)
	{
		return (cell/number_of_cells)*cell_size;
	}
	
	public static boolean shipsIntersect(ShipBase shp1, ShipBase shp2)
	{
		if (shp1._cell==-1 || shp2._cell==-1) {// at least one is not on the grid
			return false;
		}
		int cells1[] = getShipCells(shp1);
		int cells2[] = getShipCells(shp2);
		for (int i = 0; i < shp1._length; i++) {
			for (int j = 0; j < shp2._length; j++) {
				if (cells1[i]==cells2[j]) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Unlike shipsIntersect this is true for diagonal contact too, so ships must keep a one-cell
	 * gap in every direction, corners included.
	 */
	public static boolean shipsTouch(ShipBase shp1, ShipBase shp2)
	{
		if (shp1._cell==-1 || shp2._cell==-1) {// at least one is not on the grid
			return false;
		}
		int cells1[] = getShipCells(shp1);
		int cells2[] = getShipCells(shp2);
		for (int i = 0; i < shp1._length; i++) {
			// Hardcodes a 10-cell row width regardless of any number_of_cells passed elsewhere.
			int x1 = cells1[i]%10;
			int y1 = cells1[i]/10;
			for (int j = 0; j < shp2._length; j++) {
				int x2 = cells2[j]%10;
				int y2 = cells2[j]/10;
				if (Math.abs(x1-x2)<=1 && Math.abs(y1-y2)<=1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A rotated ship grows downward by 10 per cell, e.g. cell 23 length 3 gives 23, 33, 43;
	 * unrotated gives 23, 24, 25. No range check is done here.
	 */
	public static int[] getShipCells(ShipBase shp)
	{
		int cells[] = new int[shp._length];
		for (int i = 0; i < shp._length; i++) {
			if (!shp._isRotated) {
				cells[i] = shp._cell+i;
			}else{
				cells[i] = shp._cell+10*i;
			}

		}
		return cells;
    }
	
	public static boolean shipPositionedProperly(ShipBase shp)
	{
		if (shp._cell != -1) {
			int cells[] = getShipCells(shp);
			for (int i = 0; i < cells.length; i++) {
				// Vertical overflow shows up as an index above 99; horizontal overflow stays in
				// range but changes row, hence the row check below.
				if (cells[i]<0 || cells[i]>99) {
					return false;
				}
				if (!shp._isRotated) {// horisontal
					if (cells[i]/10 != cells[0]/10) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Encodes the field as 100 chars, '~' for water and 'o' for a ship cell. Every ship must be on
	 * the grid, since a _cell of -1 makes setCharAt throw.
	 */
	public static String shipsPosToServerString(List<Ship> sh_list)
	{
		int field_size = 100;
		StringBuilder buffer = new StringBuilder(field_size);
		for (int i = 0; i < field_size; i++) {
			buffer.append('~');
		}
		for (Ship sh : sh_list) {
			int cells[] = getShipCells(sh._ship);
			for (int ind : cells) {
				buffer.setCharAt(ind, 'o');
			}
		}
		return buffer.toString();
	}
	
	public static String shipsBasePosToServerString(List<ShipBase>sh_list)
	{
		int field_size = 100;
		StringBuilder buffer = new StringBuilder(field_size);
		for (int i = 0; i < field_size; i++) {
			buffer.append('~');
		}
		for (ShipBase sh : sh_list) {
			int cells[] = getShipCells(sh);
			for (int ind : cells) {
				buffer.setCharAt(ind, 'o');
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Expects at least 100 chars. Cells are scanned row by row, so each ship is met first at its
	 * top-left cell and extended toward its bottom-right end.
	 */
	public static List<ShipBase> shipPosFromServerString(String field)
	{
		// returns empty list if field is not correct
		final int FULL = 100;
        List<ShipBase> ret = new ArrayList<ShipBase>(10);
        int current4Field = 0;
        int current3Field = 0;
        int current2Field = 0;
        int current1Field = 0;
        List<SeaFightShip> ships = new ArrayList<SeaFightShip>();
        // searching neighbours
        for (int i = 0; i < FULL; i++) {// going through the whole field
            if (field.charAt(i)=='o') {//char 'o' represents ship
                boolean added = false;
                for (int k = 0; k < ships.size(); k++) {// going through the list of all created ships
                    SeaFightShip sh = ships.get(k);
                    if (sh.canAdd(i)) {
                        sh.m_botRightX = i%10;
                		sh.m_botRightY = i/10;
                		// A cell can be absorbed by more than one existing ship here, since the
                		// loop does not stop after the first match.
                		sh.m_length++;
                        added = true;
                    }
                }
                if (!added) {
                    if ( ( i%10 != 0 && i-1 >0 && field.charAt(i-1)=='o')  ||
                            (i-10>=0 && field.charAt(i-10)=='o')
					   )
                    {
                        // error
                        return ret;// empty list
                    }
                    else if ((i+1)%10 != 0 && field.charAt(i+1)=='o') {// ship occupies at least 2 cells horizontally and it is not the last cell
                        SeaFightShip sh = new SeaFightShip();
                		sh.m_direction=SeaFightShip.direction.horizontal;
                		sh.m_botRightX = i%10;
                		sh.m_botRightY = i/10;
                		sh.m_length = 1;
                		ships.add(sh);
                    }
                    else if (i+10 < FULL && field.charAt(i+10)=='o') {// ship occupies at least 2 cells vertically and it's not the last cell
                        SeaFightShip sh = new SeaFightShip();
                		sh.m_direction = SeaFightShip.direction.vertical;
                		sh.m_botRightX = i%10;
                		sh.m_botRightY = i/10;
                		sh.m_length = 1;
                		ships.add(sh);
                    }
                    else{// 1 cell ship
                        SeaFightShip sh = new SeaFightShip();
                		sh.m_direction=SeaFightShip.direction.none;
                		sh.m_botRightX = i%10;
                		sh.m_botRightY = i/10;
                		sh.m_length = 1;
                		ships.add(sh);
                    }
                }
            }// end if cell holds a ship
        }// end for
        // got the ships from field
        // check if is the correct field
        if (ships.size() == 10) {// we got 10 ships, need to check if this size composition is correct
            for (int i = 0; i < ships.size(); i++) {
				int length = ships.get(i).m_length;
                if (length == 1) {
                    current1Field++;
                }
                else if(length == 2){
                    current2Field++;
                }
                else if(length == 3){
                    current3Field++;
                }
                else if(length == 4){
                    current4Field++;
                }
            }
			if (current1Field==4 && current2Field==3 && current3Field==2 && current4Field==1) {// ships are placed correctly on the field
				for (int i = 0; i < ships.size(); i++) {
					SeaFightShip ship = ships.get(i);
					ShipBase ret_ship = new ShipBase();
					ret_ship._length = ship.m_length;
					if (ship.m_direction==SeaFightShip.direction.horizontal || ship.m_direction==SeaFightShip.direction.none) {
						// Converts the stored bottom-right end back to the start cell, e.g. end 25
						// with length 3 gives 23.
						ret_ship._cell = ship.m_botRightX+ship.m_botRightY*10 - ship.m_length+1;
					}
					else if (ship.m_direction==SeaFightShip.direction.vertical) {
						// Vertical start is length-1 rows above the end, e.g. end 45 with length 3
						// gives 25.
						ret_ship._cell = ship.m_botRightX+ship.m_botRightY*10 - (ship.m_length-1)*10;
					}
					ret_ship._isRotated = (ship.m_direction == SeaFightShip.direction.vertical);
					ret.add(ret_ship);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Builds the standard fleet in order: indices 0-3 length 1, 4-6 length 2, 7-8 length 3, 9
	 * length 4, all with _cell left at its default.
	 */
	public static List<ShipBase> createShips()
	{
		int num_ships = 10;
		List<ShipBase> ships = new ArrayList<ShipBase>(num_ships);
		for (int i = 0; i < num_ships; i++) {
			ShipBase shpBase = new ShipBase();
			if (i<4) {
				shpBase._length = 1;
			}else if (i<7) {
				shpBase._length = 2;
			}else if (i<9) {
				shpBase._length = 3;
			}else{
				shpBase._length = 4;
			}
			shpBase._isRotated = false;
			ships.add(shpBase);
		}
		return ships;
	}
	
	/**
	 * Tries 50 random cells, then every cell in order, and if a ship still fits nowhere it
	 * restarts a full random layout of all ships.
	 */
	public static void randomlyPlaceNotPlaced(List<ShipBase> ships)
	{
		for (ShipBase shp:ships) {
			if (shp._cell == -1) {
				for (int i = 0; i < 50; i++) {
					int cell = getRandomCell();
					if (tryPlaceShip(ships, shp, cell, true)) {
						break;
					}
				}
				if (shp._cell==-1) {// still not placed
					for (int i = 0; i < 100; i++) {
						if (tryPlaceShip(ships, shp, i, true)) {
							break;
						}
					}
				}
				if (shp._cell==-1) {// still not placed after 100 attempts
					randomlyPlaceShips(ships);
				}
			}
		}
	}
	
	public static int getRandomCellinRect(Rect rect)
	{
		int delta_X = rect.right - rect.left;
		int delta_Y = rect.bottom - rect.top;
		int genXCell = rect.left+(int)(Math.random()*delta_X);
		int genYCell = rect.top+(int)(Math.random()*delta_Y);
		// Rect bounds are cell columns and rows, right and bottom exclusive; e.g. rect 7..10 gives
		// columns 7-9.
		return genXCell+genYCell*10;
	}
		
	public static void placeShipsCompact(List<ShipBase> ships, int nattempts)
	{
		// place big shp first in a free random corner, and around them place smaller ships
		// place small ships randomly
		int corner = ((int)(Math.random()*100))/25;
		Rect rect = new Rect();// top left is 0 to 9 (depends on the width and height), equivalent to 0,0 - 9,9
		if (corner==0) {// top left
			rect.left = 0;
			rect.top = 0;
			rect.bottom = 3;
			rect.right = 3;
		}
		else if (corner==1) {// top right
			rect.left = 7;
			rect.top = 0;
			rect.bottom = 3;
			rect.right = 10;
		}
		else if (corner==2) {//bottom left
			rect.left = 0;
			rect.top = 7;
			rect.bottom = 10;
			rect.right = 3;
		}
		else if (corner==3){// bottom right
			rect.left = 7;
			rect.top = 7;
			rect.bottom = 10;
			rect.right = 10;
		}
        // Clearing all ships first matters because tryPlaceShip checks against every ship in the
        // list, including stale positions.
        for (ShipBase shp:ships) {
        	shp._cell = -1;
		}
        for (ShipBase shp : ships) {// place bigs around the corner
			if (shp._length > 2) {
				for (int i = 0; i < 20; i++) {
					int cell = getRandomCellinRect(rect);
					if (tryPlaceShip(ships, shp, cell, true)) {
						break;
					}
				}
			}
		}
        randomlyPlaceNotPlaced(ships);
        // Counts cells that no placed ship covers or touches; fewer than 21 such cells triggers a
        // retry, at most 3 extra times.
        int nfree = 0;
        ShipBase dummy = new ShipBase();
        dummy._length  =1;
        for (int i = 0; i < 100; i++) {
			dummy._cell = i;
			if (!checkAllShipsIntersection(ships, dummy)) {
				nfree++;
			}
		}
        if (nfree > 20) {
			System.out.println("good position found");
		}
        else if (nattempts<3) {
			placeShipsCompact(ships, nattempts+1);
		}
	}
	
	/**
	 * Recursion restarts from scratch when a ship cannot be placed; there is no depth limit, so it
	 * relies on a layout eventually fitting.
	 */
	public static void randomlyPlaceShips(List<ShipBase> ships)
	{
		for (ShipBase shp:ships) {
			shp._cell = -1;
		}
		for (ShipBase shp:ships) {
			for (int i = 0; i < 30; i++) {
				int cell = getRandomCell();
				if (tryPlaceShip(ships, shp, cell, true)) {
					break;
				}
			}
            if (shp._cell==-1) {// still not placed
				for (int i = 0; i < 100; i++) {
					if (tryPlaceShip(ships, shp, i, true)) {
						break;
					}
				}
			}
			if (shp._cell==-1) {// still not placed after 100 attempts
				randomlyPlaceShips(ships);
			}
		}
	}
	/**
	 * Tries horizontal first, then vertical when rotate is set. On failure the ship is left off
	 * the grid (_cell -1, not rotated).
	 */
	public static boolean tryPlaceShip(List<ShipBase> ships, ShipBase shp, int cell, boolean rotate)
	{
		shp._cell = cell;// initial positioning (not rotated)
		shp._isRotated = false;
		if (checkAllShipsIntersection(ships, shp)) {// intersect, try to rotate
			if (rotate) {
				shp._isRotated = true;
				if (checkAllShipsIntersection(ships, shp)) {// does not help
					shp._cell = -1;
					shp._isRotated = false;
					return false;
				}
			}
		}
		// now check if the positioning is valid (whether it goes over the border)
		if (!shipPositionedProperly(shp)) {
			shp._cell = -1;
			shp._isRotated = false;
		}
		else{
			return true;
		}
		return false;
	}
	public static boolean checkAllShipsIntersection(List<ShipBase> ships, ShipBase shp)
	{
		for (ShipBase inter : ships) {
			if (shp != inter) {
				// Uses touching, not just overlap, so neighbours and diagonals also count as a
				// clash.
				if (shipsTouch(shp, inter)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static int getRandomCell()
	{
		return (int)(Math.random()*100);
	}
	
	public static boolean isCornerCell(int cell)
	{
		return cell == 0 || cell == 9 || cell == 90 || cell == 99;
	}
	
	public static boolean isLeftBorderCell(int cell)
	{
		return cell%10 == 0;
	}
	
	public static boolean isRightBorderCell(int cell)
	{
		return cell%10 == 9;
	}
	
	public static boolean isTopBorderCell(int cell)
	{
		return cell < 10;
	}
	
	public static boolean isBottomBorderCell(int cell)
	{
		// Excludes 90, which is handled as a corner before this is reached.
		return cell > 90;
	}
	
	/**
	 * Returns only orthogonal neighbours that stay on the field, 2 for corners, 3 for edges, 4
	 * inside.
	 */
	public static int[] getBoundingCellsHV(int cell)
	{
		if (isCornerCell(cell))
		{
			if (cell==0) {
				return new int[]{1, 10};
			}
			else if (cell==9) {
				return new int[]{8, 19};
			}
			else if (cell==90) {
				return new int[]{80, 91};
			}
			else if (cell==99) {
				return new int[]{98, 89};
			}
		}
		else{
			if (isLeftBorderCell(cell)) {// cell%10==0
				return new int[]{cell-10, cell+10, cell+1};
			}
			else if (isRightBorderCell(cell)) {
				return new int[]{cell-10, cell+10, cell-1};
			}
			else if (isTopBorderCell(cell)) {
				return new int[]{cell-1, cell+1, cell+10};
			}
			else if (isBottomBorderCell(cell)) {
				return new int[]{cell-1, cell+1, cell-10};
			}
		}
		
		return new int[]{cell-1, cell+1, cell-10, cell+10};// 4 neighbour cells, not in the border row
	}
	
	public static direction getDirection(int cell_1, int cell_2)
	{
		if (Math.abs(cell_2 - cell_1)==0) {
			return direction.none;
		}
        else if (Math.abs(cell_2 - cell_1) < 9) {// could be horizontal but also vertical for (0 to 9) and (90 to 99)
			if (cell_1/10 == cell_2/10) {// horizontal
				return direction.horizontal;
			}
		}
        else if (Math.abs(cell_2 - cell_1) % 10 ==0) {// number is divisible by 10
			if (cell_1%10 == cell_2%10) {// vertical
				return direction.vertical;
			}
		}
		return direction.none;
	}
	
	public static int nextInDirection(int cell_1, int cell_2)
	{
		// returns next (probable) cell in the direction, starting from cell_1
		if (getDirection(cell_1, cell_2)==direction.horizontal) {
			if (cell_2>cell_1) {
                // Stops at the row end, e.g. from 8 to 9 the next cell 10 is on another row, so -1
                // is returned.
                if ((cell_2 + 1) / 10 == cell_2/10) {// check the length of the row, going out
                    return cell_2 + 1;
                }
			}else{
				if ((cell_1-1)/10 == cell_1/10) {
					return cell_1-1;
				}
			}
		}
        else if (getDirection(cell_1, cell_2) == direction.vertical) {// if cell_2 is greater than cell_1 the direction is down, otherwise it is up
			if (cell_2 > cell_1) {
                if (cell_2 + 10 < 100) {// check if it does not go out of the field
                    return (cell_2 + 10);
                }
			}else{
				if (cell_1-10 >= 0) {
					return cell_1-10;
				}
			}
		}
		return -1;
	}
	
	/**
	 * field holds 1 for a ship cell. Cells with two or more ship neighbours are skipped, so chains
	 * start only at an end cell.
	 */
	public static List<Chain> findChains(int[] field)
	{
		// return list of all ship chains on the field
		List<Chain>ret = new ArrayList<Chain>();
		for (int i = 0; i < field.length; i++) {
			if (field[i]==1) {// cell is occupied by ship of any length
				int bounding[] = getBoundingCellsHV(i);// returns only valid cell indices (>=0 && < 100)
				int nBounding = 0;// bounding cells
                int boundingCell = 0;
				for (int bound_cell : bounding) {
					if (field[bound_cell]==1) {
						nBounding++;
						boundingCell = bound_cell;
					}
				}
				if (nBounding==0) {// 1 cell ship (not connected to other cells)
					Chain nchain = new Chain();
					nchain._length = 1;
					nchain._begin = i;
					nchain._end = i;
					ret.add(nchain);
				}
				else if (nBounding>1) {
					continue;// no need to investigate other directions
				}
                else if (nBounding<=1) {
					boolean added = false;
					for (Chain ch:ret) {// check if it is already added
						if (i==ch._begin || i==ch._end) {
							added = true;
						}
					}
					if (!added) {// ship is connected only horizontally or vertically (depending on the direction) and not added before
						int begin_cell = i;
						int cur = i;
						int cell = boundingCell;
						int length = 1;
						// walk along the chain until an empty cell or the field border is reached
						while (field[cell] == 1) {
							cell = nextInDirection(cur, boundingCell);
							if (cell == -1) {
								cur = boundingCell;
								length++;
								break;
							}
							cur = boundingCell;
							boundingCell = cell;
							length++;
						}
						Chain nchain = new Chain();
						nchain._length = length;
						nchain._begin = begin_cell;
						nchain._end = cur;
						ret.add(nchain);
					}
				}
			}// end if if current [i] occupied
		}
		return ret;
	}
	
	public static int[] getChainCells(Chain ch)
	{
		// from begin to end, neighbouring cells
		int ret[] = new int[ch._length];
		int next = ch._begin;
		int ind = 0;
		ret[ind] = next;
		// Direction is taken from begin and end, so a one-cell chain exits at once with begin ==
		// end.
		while (next != ch._end) {
			direction dir = getDirection(ch._begin, ch._end);
			if (dir==direction.horizontal) {
				if (ch._end > ch._begin) {
					next+=1;
				}
				else{
					next -= 1;
				}
			}
			else if(dir == direction.vertical){
				if (ch._end > ch._begin) {
					next+=10;
				}
				else{
					next -= 10;
				}
			}
			ind++;
			ret[ind] = next;
		}
		return ret;
	}
	
	public static ShipBase getShip(int[] field, int cell)
	{
		List<Chain> chains = findChains(field);// returns possible ship chains on the field
		for(Chain ch:chains) {
            for(int chcell:getChainCells(ch)) {
                if (chcell == cell) {// chain contains the cell
                    return ch.toShip();
                }
            }
		}
		return null;
	}
	
	public static boolean cellTouchesChain(int cell, Chain ch)
	{
		int cells[] = getChainCells(ch);
		int x2 = cell%10;
		int y2 = cell/10;
		for (int i = 0; i < cells.length; i++) {
			int x1 = cells[i]%10;
			int y1 = cells[i]/10;
			if (Math.abs(x1-x2)<=1 && Math.abs(y1-y2)<=1) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean cellIndexValid(int i)
	{
		return i >= 0 && i < 100;
	}
	
	/**
	 * Returns the cells just past each end that stay inside the field and on the same row.
	 */
	public static List<Integer> addToTheEnds(Chain ch)
	{
		// if (ch is 1 cell long) returns the cells to the left, right, above and below
		// if (horizotnal) probable cells to exted the chain left and right
		// if (vertical) probable cells to exted the chain up and down
		List<Integer> ret = new ArrayList<Integer>();
		direction dir = getDirection(ch._begin, ch._end);
		if (dir==direction.horizontal) {
			if (cellIndexValid(ch._begin-1) && (ch._begin-1)/10 == ch._begin/10) {
				ret.add(ch._begin-1);
			}
			if (cellIndexValid(ch._end+1) && (ch._end+1)/10 == ch._end/10) {
				ret.add(ch._end+1);
			}
		}
		else if (dir==direction.vertical) {
			if (cellIndexValid(ch._begin-10)) {
				ret.add(ch._begin-10);
			}
			if (cellIndexValid(ch._end+10)) {
				ret.add(ch._end+10);
			}
		}else if (dir==direction.none) {// 1 cell
			if (cellIndexValid(ch._begin-1) && (ch._begin-1)/10 == ch._begin/10) {
				ret.add(ch._begin-1);
			}
			if (cellIndexValid(ch._end+1) && (ch._end+1)/10 == ch._end/10) {
				ret.add(ch._end+1);
			}
			if (cellIndexValid(ch._begin-10)) {
				ret.add(ch._begin-10);
			}
			if (cellIndexValid(ch._end+10)) {
				ret.add(ch._end+10);
			}
		}
		return ret;
	}
	
	public static boolean canAddToChain(int cell, Chain ch)
	{
		List<Integer> ends_cell = addToTheEnds(ch);
		for (int c : ends_cell) {
			if (c==cell) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Collects every cell touching the ship, including diagonals, without duplicates, then drops
	 * cells that belong to the ship itself.
	 */
	public static List<Integer> getBoundingCells(ShipBase shpb)
	{
		// return bounding cells around shpb
		List<Integer> ret = new ArrayList<Integer>();
		int cells[] = getShipCells(shpb);
		boolean already_present = false;
		for (int cell : cells) {
			int bounding[] = getBoundingCells(cell);
			for (int bounding_cell : bounding) {	
				for (int cell2 : ret) {
					if (bounding_cell==cell2) {
						already_present = true;
					}
				}
				if (!already_present) {// is not already in the list
					ret.add(bounding_cell);
				}
				already_present = false;
			}
		}
		// but if one of the results is present in the "cells" remove it from the "ret"
		for (Iterator<Integer> iter = ret.iterator(); iter.hasNext();) {
			int cell2 = iter.next();
			for (int cell : cells) {
				if (cell==cell2) {
					iter.remove();
				}
			}
		}		
		return ret;
	}
	
	/**
	 * Returns all 8-way neighbours that stay on the field: 3 for corners, 5 for edges, 8 inside.
	 */
	public static int[] getBoundingCells(int cell)
	{
		if (isCornerCell(cell))
		{
			if (cell==0) {
				return new int[]{1,10,11};
			}
			else if (cell==9) {
				return new int[]{8,19,18};
			}
			else if (cell==90) {
				return new int[]{80,91,81};
			}
			else if (cell==99) {
				return new int[]{98,89,88};
			}
		}
		else{
			if (isLeftBorderCell(cell)) {// cell%10==0
				return new int[]{cell-10, cell+10, cell+1, cell-10+1, cell+10+1};
			}
			else if (isRightBorderCell(cell)) {
				return new int[]{cell-10, cell+10, cell-1, cell-10-1, cell+10-1};
			}
			else if (isTopBorderCell(cell)) {
				return new int[]{cell-1, cell+1, cell+10, cell-1+10, cell+1+10};
			}
			else if (isBottomBorderCell(cell)) {
				return new int[]{cell-1, cell+1, cell-10, cell-1-10, cell+1-10};
			}
		}
		return new int[]{cell-1, cell+1, cell-10, cell+10, cell-1-10, cell-1+10, cell+1-10, cell+1+10};// 8 neighbour cells, not a border cell
	}
    /**
     * Each value carries a fixed byte code from value().
     */
    public static enum direction
    {
        vertical(1),
        horizontal(2),
        none(3);
    	private byte m_value=0;
    	direction(int value)
    	{
    		m_value = (byte)value;
    	}
    	public byte value()
    	{
    		return m_value;
    	}
    }
    public static class Chain
    {
        public int _length;
        public int _begin;
        public int _end;
        public ShipBase toShip()
        {
            ShipBase ret = new ShipBase();
            ret._cell = _begin < _end ? _begin : _end;
            ret._length = _length;
            // Begin and end on different rows means the chain is vertical.
            ret._isRotated = _begin/10 != _end/10;
            return ret;
        }
    }
	public static void gameLog(String line)
    {
        log("sdcard/gamelog.txt", line);
    }
    public static void networkLog(String line)
    {
        log("sdcard/networklog.txt", line);
    }
    /**
     * Appends one line per call, opening and closing the file each time, and prints I/O errors
     * instead of throwing them.
     */
    static void log(String logfile, String line)
    {
        File logFile = new File(logfile);
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        BufferedWriter buf;
        try
        {
            buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(line);
            buf.newLine();
            buf.flush();
            buf.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
