package com.quamenix.saleapp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A questionnaire (Gson, the "list" of mobile/getQuestion.do). Only papers of type 1 are listed.
 */
public class Quespaper implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String papername;
	private int type;
	private String description;
	private List<Question> questions;

	public int getId() {
		return id;
	}

	public String getPapername() {
		return papername;
	}

	public int getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	/**
	 * A question of the paper: type 1 single choice, 2 multiple choice, 3 written answer.
	 */
	public static class Question implements Serializable {

		private static final long serialVersionUID = 1L;

		public static final int TYPE_SINGLE = 1;
		public static final int TYPE_MULTIPLE = 2;
		public static final int TYPE_WRITTEN = 3;

		private int id;
		private String title;
		private int type;
		private List<Option> options;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public int getType() {
			return type;
		}

		public List<Option> getOptions() {
			return options;
		}
	}

	/**
	 * A choice of a single or multiple choice question.
	 */
	public static class Option implements Serializable {

		private static final long serialVersionUID = 1L;

		private int id;
		private String content;

		public int getId() {
			return id;
		}

		public String getContent() {
			return content;
		}
	}
}
