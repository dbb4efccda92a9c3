package com.lanvinor.storybook;

/* NEXT moves one card index down, PREVIOUS one index up */
public enum Direction {
	NEXT, PREVIOUS
}
